/*
 * Defines eight navigation destinations, each a singleton carrying a route string and a display
 * title.
 */
package com.pos.cupsealer.ui.navigation

/**
 * Sealed, so a when over Screen that covers all eight objects needs no else branch.
 */
sealed class Screen(val route: String, val title: String) {
    object Auth : Screen("auth", "Masuk Kasir")
    object Catalog : Screen("catalog", "Katalog Kasir")
    object Cart : Screen("cart", "Keranjang")
    object Checkout : Screen("checkout", "Pembayaran")
    object History : Screen("history", "Riwayat Transaksi")
    object Shift : Screen("shift", "Shift Kasir")
    object Analytics : Screen("analytics", "Laporan & Rekonsiliasi")
    object Sealer : Screen("sealer", "Cup Sealer ESP32")
}
