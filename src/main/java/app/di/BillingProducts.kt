package app.di

/**
 * Play Billing product ids of the app's own purchases
 */
object BillingProducts {
    /** The one-time (INAPP) product that makes the user a VIP member for life */
    fun vipProductId(): String = "vip_lifetime"
}
