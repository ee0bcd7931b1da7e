/*
 * Checks buying premium from the plans screen by Google Play and by card, and that premium turns
 * on its features. Tests set the paid flags on the payment classes before opening, and unpaidAgain
 * clears them after each test so a paid outcome does not carry into the next. openPlans sets the
 * language, opens home and the plans list and waits for both plans; choose taps a plan row and a
 * payment method, and payByCard fills the card dialog and pays.
 */
package jp.dortetec.pirago.view.premium

import android.view.View
import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.stripe.android.Stripe
import com.stripe.android.view.CardMultilineWidget
import com.google.gson.Gson
import jp.dortetec.pirago.R
import jp.dortetec.pirago.actingAs
import jp.dortetec.pirago.commons.api.request.SetPremiumRequest
import jp.dortetec.pirago.backendUser
import jp.dortetec.pirago.click
import jp.dortetec.pirago.commons.manager.UserManager
import jp.dortetec.pirago.dialogView
import jp.dortetec.pirago.find
import jp.dortetec.pirago.open
import jp.dortetec.pirago.idle
import jp.dortetec.pirago.openHome
import jp.dortetec.pirago.rowTexts
import jp.dortetec.pirago.rowsOf
import jp.dortetec.pirago.shownMessage
import jp.dortetec.pirago.signIn
import jp.dortetec.pirago.usePreferencesOfThisTest
import jp.dortetec.pirago.view.chat.ChatFragment
import jp.dortetec.pirago.view.dialog.PaymentMethodDialog
import jp.dortetec.pirago.view.dialog.PaymentStripeDialog
import jp.dortetec.pirago.view.home.HomeFragment
import jp.dortetec.pirago.view.main.MainActivity
import jp.dortetec.pirago.waitFor
import jp.dortetec.pirago.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {

    private lateinit var email: String

    @Before
    fun setUp() {
        usePreferencesOfThisTest()
        email = signIn("Dai")
    }

    /**
     * Runs after every test, even a failing one, since the flags are shared between tests.
     */
    @After
    fun unpaidAgain() {
        BillingClient.paid = false
        Stripe.paid = false
    }

    private fun openPlans(language: String = "en"): MainActivity {
        // The language is set before home opens, so the plans load with that language's prices.
        UserManager.setStrLanguage(language)
        val activity = openHome("Dai")
        activity.open<UpgradePremiumFragment>(R.id.imgPremium)
        waitUntil("the plans") { activity.rowTexts(R.id.rvPremium, R.id.tvPriceName) == listOf("Premium, one month", "Premium, one year") }
        return activity
    }

    private fun MainActivity.choose(plan: Int, method: Int) {
        // Plan 0 is one month and 1 is one year, in the order openPlans waits for.
        rowsOf(R.id.rvPremium)[plan].performClick()
        dialogView(PaymentMethodDialog.TAG).findViewById<View>(method).performClick()
        idle()
    }

    private fun MainActivity.payByCard(number: String, expiry: String, cvc: String) {
        val card = dialogView(PaymentStripeDialog.TAG)
        card.findViewById<CardMultilineWidget>(R.id.cardInputWidget).apply {
            numberField.setText(number); expiryField.setText(expiry); cvcField.setText(cvc)
        }
        card.findViewById<Button>(R.id.btnPay).performClick()
        idle()
    }

    @Test
    fun pricesFollowTheLanguage() {
        // Each language has its own currency and amounts, and the year plan costs ten times the
        // month in each, as 5$ and 50$.
        assertEquals(listOf("5$", "50$"), openPlans("en").rowTexts(R.id.rvPremium, R.id.tvPrice))
        assertEquals(listOf("600¥", "6,000¥"), openPlans("ja").rowTexts(R.id.rvPremium, R.id.tvPrice))
        assertEquals(listOf("109,000₫", "1,090,000₫"), openPlans("vi").rowTexts(R.id.rvPremium, R.id.tvPrice))
    }

    @Test
    fun unpaidHereNeitherWayMakesThePremium() {
        val activity = openPlans()
        activity.choose(0, R.id.btnGoogle)
        waitUntil("the answer") { shownMessage() == activity.getString(R.string.str_payment_not_completed) }

        activity.choose(1, R.id.btnStripe)
        // A letter in the CVC is caught by the form with the CVC error before any payment; a valid
        // CVC then reaches payment, which is declined while unpaid.
        activity.payByCard("4242424242424242", "12/30", "12a")
        assertEquals(activity.getString(R.string.error_cvc), shownMessage())
        activity.payByCard("4242424242424242", "12/30", "123")
        waitUntil("the bank's answer") { shownMessage() == activity.getString(R.string.str_payment_declined) }

        // A purchase token that the store never issued is refused.
        val madeUp = SetPremiumRequest().apply {
            type = "google"
            content = Gson().toJson(mapOf("sku" to "premium_month", "purchase_token" to "never-issued-123"))
        }
        // The service refuses the token, so neither the backend user nor the app's user becomes
        // premium.
        actingAs(email) { it.setPremium(madeUp).blockingFirst() }
        assertFalse(backendUser(email).isPremium)
        assertFalse(UserManager.userDetail.isPremium)
    }

    @Test
    fun aPaidPlanInGooglePlayMakesThePremiumAndOpensItsFeatures() {
        BillingClient.paid = true
        val activity = openPlans()
        // The year plan paid through Google Play returns home with the success message and the
        // plan recorded as one year.
        activity.choose(1, R.id.btnGoogle)
        activity.waitFor<HomeFragment>()
        assertEquals(activity.getString(R.string.str_premium_success), shownMessage())
        assertTrue(UserManager.userDetail.isPremium)
        assertEquals("Premium, one year", backendUser(email).currentPlan)
        // Premium removes the ad and switches to the premium crown once home reloads.
        waitUntil("no ads") { activity.adView.visibility == View.GONE }
        waitUntil("the premium crown") {
            org.robolectric.Shadows.shadowOf(activity.find<View>(R.id.imgPremium).background).createdFromResId == R.drawable.ic_premium_crown
        }
        // The instructor chat now opens instead of showing the premium-only message.
        activity.open<ChatFragment>(R.id.btnChatWithInstructor)
    }

    @Test
    fun aPaidCardMakesThePremium() {
        Stripe.paid = true
        val activity = openPlans()
        activity.choose(0, R.id.btnStripe)
        // Spaces in the card number are accepted, and the month plan is recorded.
        activity.payByCard("4242 4242 4242 4242", "01/29", "321")
        activity.waitFor<HomeFragment>()
        assertTrue(UserManager.userDetail.isPremium)
        assertEquals("Premium, one month", backendUser(email).currentPlan)
    }
}
