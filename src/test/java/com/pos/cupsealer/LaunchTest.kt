/*
 * Checks that launch shows the login screen and seeds the catalog only once: 3 categories, 6
 * products and 11 variants.
 */
package com.pos.cupsealer

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class LaunchTest : AppTestBase() {
    @Test
    fun launchShowsLoginAndSeedsTheCatalogOnce() {
        waitForText("Masuk Kasir & Buka Shift")
        val dao = db.productDao()
        // Waits until seeding reaches 11 variants and then idles. A second seeding would push the
        // exact counts below past 11.
        rule.waitUntil(10_000) { runBlocking { dao.getProductsWithVariants(outletId).first() }.sumOf { it.variants.size } >= 11 }
        rule.waitForIdle()
        val products = runBlocking { dao.getProductsWithVariants(outletId).first() }
        assertEquals(3, runBlocking { dao.getCategories(outletId).first().size })
        assertEquals(6, products.size)
        assertEquals(11, products.sumOf { it.variants.size })
    }
}
