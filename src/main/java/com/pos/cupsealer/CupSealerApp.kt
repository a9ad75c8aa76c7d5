package com.pos.cupsealer

import android.app.Application
import com.pos.cupsealer.data.local.AppDatabase
import com.pos.cupsealer.data.repository.PosRepository
import com.pos.cupsealer.data.sync.CloudSyncManager

class CupSealerApp : Application() {

    lateinit var database: AppDatabase
        private set
    lateinit var syncManager: CloudSyncManager
        private set
    lateinit var repository: PosRepository
        private set

    /**
     * Order matters: the sync manager needs the database, and the repository needs both. Reading
     * these fields before onCreate runs throws.
     */
    override fun onCreate() {
        super.onCreate()

        // Initialize local storage
        database = AppDatabase.getInstance(this)

        // Initialize Cloud Sync Manager
        syncManager = CloudSyncManager(this, database)

        // Start periodic background synchronization every 15 seconds
        syncManager.startPeriodicSync(15000L)

        // Initialize core repository facade
        repository = PosRepository(database, syncManager)
    }
}
