package com.pos.cupsealer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import com.pos.cupsealer.data.local.AppDatabase
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = application as CupSealerApp
        val repo = app.repository
        val syncManager = app.syncManager

        // The seed runs in its own coroutine, so setContent below does not wait for it.
        lifecycleScope.launch {
            // --- INJEKSI FAILSAFE (Seed Data) OTOMATIS KE DATABASE OFFLINE ---
            val db = app.database
            val demoTenantId = AppDatabase.DEFAULT_OUTLET_ID
            
            // Kita cek apakah database Room di HP masih kosong melompong
            val existingProduct = db.productDao().getFirstProduct(demoTenantId)
            
            // Seeding happens only while the demo tenant has no product, so later launches leave
            // an existing catalog untouched.
            if (existingProduct == null) {
                // Jika iya, suntik data katalog awal
                AppDatabase.seedInitialCatalog(db, demoTenantId)
            }
        }

        setContent {
            mainContent(repo, syncManager,this@MainActivity)
        }
    }
}
