/*
 * Pushes queued local changes from the sync outbox table to a remote HTTPS endpoint and records
 * the outcome for each item. A periodic loop and on-demand triggers both launch coroutines on one
 * IO scope that call syncPendingOutbox, and a mutex makes those calls run one after another. Each
 * run reads up to 50 pending rows, posts them as one JSON array, then marks each row completed or
 * FAILED through the outbox DAO. Progress and a user-facing result string are exposed as read-only
 * state flows for observers.
 */
package com.pos.cupsealer.data.sync

import android.content.Context
import android.util.Log
import com.pos.cupsealer.data.local.AppDatabase
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

class CloudSyncManager(
    private val context: Context,
    private val database: AppDatabase
) {
    companion object {
        private const val TAG = "CloudSyncManager"
        const val SYNC_URL = "https://cloud-sync.example/api/v1/sync"
        /**
         * Used for both the connect and read timeouts, so a stalled server can hold the mutex for
         * up to about 15 s per phase.
         */
        const val TIMEOUT_MS = 15000
    }

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the periodic loop or other launched
     * syncs.
     */
    private val syncScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var periodicJob: Job? = null
    /** One sync at a time, so a periodic tick and an immediate sync never post the same items twice. */
    private val syncLock = Mutex()
    
    /**
     * Set true only once a non-empty batch is found, and reset on each of the three exits that
     * follow.
     */
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing = _isSyncing.asStateFlow()

    private val _lastSyncMessage = MutableStateFlow<String?>(null)
    val lastSyncMessage = _lastSyncMessage.asStateFlow()

    /**
     * Start the automatic periodic sync worker (default: every 20 seconds).
     */
    fun startPeriodicSync(intervalMs: Long = 20000L) {
        // Calling again while the loop runs does nothing, so the interval from the first call
        // stays in force.
        if (periodicJob?.isActive == true) return
        periodicJob = syncScope.launch {
            Log.d(TAG, "Periodic cloud sync scheduler started (interval: ${intervalMs}ms)")
            while (isActive) {
                try {
                    syncPendingOutbox()
                } catch (e: Exception) {
                    Log.w(TAG, "Background sync tick error: ${e.message}")
                }
                // The delay starts after the tick finishes, so with the 20000 ms default and a 3 s
                // sync, ticks start about 23 s apart.
                delay(intervalMs)
            }
        }
    }

    /**
     * Trigger an immediate synchronization cycle.
     */
    fun triggerImmediateSync() {
        // Runs on its own coroutine; a periodic tick already syncing finishes first.
        syncScope.launch {
            Log.d(TAG, "Immediate sync triggered by user or transaction")
            syncPendingOutbox()
        }
    }

    /**
     * Perform the actual network push of pending items from the local sync outbox queue.
     */
    suspend fun syncPendingOutbox(): Boolean = syncLock.withLock { withContext(Dispatchers.IO) {
        // Batches are capped at 50; any rows beyond that wait for the next tick or trigger.
        val pendingItems = database.syncOutboxDao().getPendingItems(50)
        if (pendingItems.isEmpty()) {
            // An empty queue returns early without touching isSyncing or the last message.
            return@withContext true // Nothing to sync
        }

        _isSyncing.value = true
        Log.i(TAG, "Starting sync for ${pendingItems.size} pending outbox items to $SYNC_URL")

        try {
            // Map pending outbox items into a JSON payload array
            val jsonArray = JSONArray()
            for (item in pendingItems) {
                val jsonItem = JSONObject().apply {
                    put("id", item.id)
                    put("entityType", item.entityType)
                    try {
                        // Valid JSON is nested as an object rather than sent as an escaped string.
                        put("payload", JSONObject(item.payloadJson))
                    } catch (e: Exception) {
                        put("payload", item.payloadJson) // Fallback if not valid JSON
                    }
                }
                jsonArray.put(jsonItem)
            }

            // The setting cupsealer.sync.url points the sync at another server, such as the stand-in in stubs/.
            val url = URL(System.getProperty("cupsealer.sync.url", SYNC_URL))
            // The cast needs an https URL; a plain http setting makes it throw, and the outer
            // catch then marks the rows FAILED.
            val connection = url.openConnection() as HttpsURLConnection
            connection.apply {
                requestMethod = "POST"
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                doInput = true
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "POSCup-Android/1.0.0")
            }

            // Writing the body sends the request, and use closes the stream even if the write
            // throws.
            OutputStreamWriter(connection.outputStream, "UTF-8").use { outputStreamWriter ->
                outputStreamWriter.write(jsonArray.toString())
                outputStreamWriter.flush()
            }

            // Reading responseCode waits for the server's reply.
            val responseCode = connection.responseCode
            Log.d(TAG, "Cloud sync response code: $responseCode")

            if (responseCode in 200..299) {
                val responseStr = BufferedReader(InputStreamReader(connection.inputStream, "UTF-8")).use { reader ->
                    reader.readText()
                }

                // A 2xx body that is not a JSON object throws here and falls through to the outer
                // catch.
                val responseObj = JSONObject(responseStr)
                Log.i(TAG, "Cloud sync success response: $responseStr")

                // Mark completed items in local outbox
                val completedIds = responseObj.optJSONArray("completed_ids")
                // When the server lists ids, only those rows are marked; for example, a batch of 3
                // with completed_ids ["a"] leaves the other two pending. A missing or empty array
                // marks the whole batch.
                if (completedIds != null && completedIds.length() > 0) {
                    for (i in 0 until completedIds.length()) {
                        val id = completedIds.getString(i)
                        database.syncOutboxDao().markCompleted(id)
                    }
                } else {
                    // Assume all pending items are completed
                    for (item in pendingItems) {
                        database.syncOutboxDao().markCompleted(item.id)
                    }
                }

                // Reports the batch size, not the number of ids the server confirmed.
                _lastSyncMessage.value = "✓ Berhasil sinkron ${pendingItems.size} data ke Cloud"
                _isSyncing.value = false
                return@withContext true
            } else {
                // Read error stream for logging
                val errorStr = try {
                    // If errorStream is null this reads inputStream instead; if reading fails, the
                    // text falls back to just the status code.
                    BufferedReader(InputStreamReader(connection.errorStream ?: connection.inputStream, "UTF-8")).use { errReader ->
                        errReader.readText()
                    }
                } catch (e: Exception) {
                    "HTTP $responseCode"
                }

                Log.e(TAG, "Cloud sync failed ($responseCode): $errorStr")

                // Mark all pending items as failed
                for (item in pendingItems) {
                    // Every row in the batch gets the same reason, since the server's error is not
                    // matched to items.
                    database.syncOutboxDao().updateStatus(item.id, "FAILED", "HTTP $responseCode: $errorStr")
                }

                _lastSyncMessage.value = "Gagal sinkron (HTTP $responseCode)"
                _isSyncing.value = false
                return@withContext false
            }
        } catch (e: Exception) {
            Log.e(TAG, "Cloud sync network exception: ${e.message}", e)

            // Reached by failures from payload building, connection setup, I/O and response
            // parsing alike, and marks the whole batch FAILED with the exception message.
            for (item in pendingItems) {
                database.syncOutboxDao().updateStatus(item.id, "FAILED", e.message ?: "Network error")
            }

            _lastSyncMessage.value = "Gagal koneksi: ${e.localizedMessage}"
            _isSyncing.value = false
            return@withContext false
        }
    } }
}
