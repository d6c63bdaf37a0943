package com.android.billingclient.api

/** Test-only access to the billing stand-in's store (package-private on the main side). */
object TestStore {
    fun product(sku: String, price: String) {
        BillingClient.products.add(SkuDetails(sku, price))
    }

    fun purchase(sku: String, state: Int = Purchase.PurchaseState.PURCHASED, acknowledged: Boolean = false): Purchase {
        val purchase = Purchase(listOf(sku), state, acknowledged)
        BillingClient.purchases.add(purchase)
        return purchase
    }

    fun clear() {
        BillingClient.products.clear()
        BillingClient.purchases.clear()
    }
}
