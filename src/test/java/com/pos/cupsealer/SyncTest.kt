/*
 * Tests syncing the outbox. With nothing listening, a sync returns false and the row stays
 * pending, marked FAILED with an error. The second test runs stubs/SyncServer.java as a separate
 * JVM process. It waits for the port file the server writes, points the cupsealer.sync.url system
 * property at it and makes the server's truststore the default TLS trust. The finally block stops
 * the server and restores the property and the default socket factory.
 */
package com.pos.cupsealer

import com.pos.cupsealer.data.sync.CloudSyncManager
import java.io.File
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SyncTest : AppTestBase() {

    @Test
    fun withNothingListeningTheRowsAreMarkedFailed() {
        recordSale("INV-9", 22000.0)
        // false reports that the sync failed.
        assertFalse(runBlocking { app.syncManager.syncPendingOutbox() })
        val row = runBlocking { db.syncOutboxDao().getPendingItems() }.single()
        assertEquals("FAILED", row.status)
        assertTrue(row.lastError!!.isNotBlank())
        // A FAILED row still counts as pending.
        assertEquals(1, runBlocking { db.syncOutboxDao().getPendingCount().first() })
    }

    @Test
    fun aSyncAgainstTheStandInEmptiesTheOutbox() {
        // The directory is emptied so a port file left from an earlier run is not read.
        val dir = File("target/sync-test").apply { deleteRecursively() }
        // The java launcher runs the single source file, and its output goes to a log file.
        val server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/SyncServer.java", dir.path)
            .redirectErrorStream(true).redirectOutput(File("target/sync-test.log")).start()
        val oldUrl = System.getProperty("cupsealer.sync.url")
        val oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        try {
            val portFile = File(dir, "port")
            val deadline = System.currentTimeMillis() + 60_000
            // Polls for up to 60 s. If the file never appears, readText below throws.
            while (!portFile.exists() && System.currentTimeMillis() < deadline) Thread.sleep(100)
            System.setProperty("cupsealer.sync.url", "https://localhost:${portFile.readText()}/api/v1/sync")
            val trust = KeyStore.getInstance("PKCS12").apply {
                File(dir, "truststore.p12").inputStream().use { load(it, "changeit".toCharArray()) }
            }
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) }
            // The default HTTPS factory trusts the certificate from the server's truststore.
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }.socketFactory)

            // No explicit sync is called here; the test waits for the row to be sent.
            recordSale("INV-9", 22000.0)
            // The rows are marked done just before the message is set, so wait for both.
            rule.waitUntil(20_000) {
                runBlocking { db.syncOutboxDao().getPendingCount().first() } == 0 && app.syncManager.lastSyncMessage.value != null
            }
            val received = File(dir, "received.jsonl").readText()
            assertTrue(received.contains("\"entityType\":\"TRANSACTION\""))
            // The sale's payload is sent with its receipt number.
            assertTrue(received.contains("\"receipt_number\":\"INV-9\""))
            assertTrue(app.syncManager.lastSyncMessage.value!!.startsWith("✓ Berhasil sinkron"))

            // A sale's immediate sync and two more syncs at the same time post its row once.
            recordSale("INV-10", 18000.0)
            val sync = app.syncManager
            // Two syncs run at once on the IO dispatcher while the sale's own sync may still be
            // running.
            runBlocking(Dispatchers.IO) { List(2) { async { sync.syncPendingOutbox() } }.awaitAll() }
            rule.waitUntil(20_000) { runBlocking { db.syncOutboxDao().getPendingCount().first() } == 0 }
            // INV-10 appears on exactly one received line.
            assertEquals(1, File(dir, "received.jsonl").readLines().count { it.contains("INV-10") })
        } finally {
            server.destroy()
            // If no URL was set before, CloudSyncManager.SYNC_URL is written back.
            System.setProperty("cupsealer.sync.url", oldUrl ?: CloudSyncManager.SYNC_URL)
            HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory)
        }
    }
}
