/*
 * Tests the order status screen. `show` builds it from a `resultObject` JSON with fixed order
 * fields, after setting the session's exchange code and adding optional string extras. Exchange
 * codes "1", "2" and "3" are expected to display as NSE, BSE and MFU. The texts and visibilities
 * then reveal how success or failure, the transaction type and payment extras steer the layout.
 */
package lorvabex.common.orderstatus

import android.content.Intent
import android.view.View
import android.widget.TextView
import lorvabex.activity.PaymentActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.testing.StubServerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tvs.moneycount.R

@RunWith(RobolectricTestRunner::class)
class OrderStatusActivityTest : StubServerTest() {

    private fun show(exchange: String, status: String, txnType: String, vararg extras: Pair<String, String>): OrderStatusActivity {
        session.hasMultiExchange = false
        session.exchangeNseBseMfu = exchange
        // The mixed-case email is expected back in lower case in the confirmation message, and the
        // date field is expected reformatted as day, month name and year.
        val result = JSONObject().put("txnType", txnType).put("status", status).put("message", "Insufficient balance")
            .put("email", "Asha@Example.in").put("orderNo", "77").put("date", "2026-12-16").put("schemeName", "Banyan Tax Saver Fund")
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderStatusActivity::class.java).putExtra("resultObject", result.toString())
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(OrderStatusActivity::class.java, intent).setup().get()
    }

    private fun text(a: OrderStatusActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun successAndFailureViewsForEachExchange() {
        // "NRP" is expected to display as "Lumpsum", the same type code the purchase screen
        // records for lumpsum orders.
        val nse = show("1", "success", "NRP")
        assertEquals("Order placed successfully\nto NSE", text(nse, R.id.tvNseBse))
        assertEquals("Follow the link sent by NSE on your registered email id asha@example.in and confirm the transactions.", text(nse, R.id.tvEmailMessage))
        assertEquals(listOf("Transact More", "Order No: 77", "16 December 2026", "Lumpsum"),
            listOf(R.id.tvTryAgain, R.id.order_number, R.id.date_textView, R.id.tvOrderType).map { text(nse, it) })
        assertEquals(View.VISIBLE, nse.findViewById<View>(R.id.skip_textView).visibility)
        assertEquals(View.GONE, nse.findViewById<View>(R.id.tvErrorMessage).visibility)

        // An upper-case "FAILED" still selects the failure layout, and the order's message becomes
        // the error text.
        val bse = show("2", "FAILED", "SIP")
        assertEquals("Order failed at BSE", text(bse, R.id.tvNseBse))
        assertEquals("Insufficient balance", text(bse, R.id.tvErrorMessage))
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.tvfailureReason, R.id.llEmailMessage).map { bse.findViewById<View>(it).visibility })
        assertEquals("Try Again", text(bse, R.id.tvTryAgain))

        // A `paymentMessage` extra replaces the email instruction text.
        val mfu = show("3", "success", "SIP", "paymentMessage" to "Pay by cheque")
        assertEquals("Order placed successfully\nto MFU", text(mfu, R.id.tvNseBse))
        assertEquals("Pay by cheque", text(mfu, R.id.tvEmailMessage))

        // With UPI as the pay-now option, the action button is hidden and a UPI instruction is
        // shown instead.
        val upi = show("2", "success", "NRP", "payNowOptionType" to "UPI")
        assertEquals(View.GONE, upi.findViewById<View>(R.id.tvTryAgain).visibility)
        assertEquals("Complete payment using the UPI payment request sent on your UPI app or SMS received.", text(upi, R.id.tvEmailMessage))
    }

    @Test
    fun skipAndHistoryLeaveTheScreen() {
        val a = show("1", "success", "NRP")
        a.findViewById<View>(R.id.skip_textView).performClick()
        assertEquals(ClientActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        val b = show("1", "success", "NRP")
        b.findViewById<View>(R.id.tvOrerHistory).performClick()
        assertEquals(MyOrdersActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
        // Opening the order history finishes this screen; the skip path above is only checked for
        // the screen it starts.
        assertEquals(true, b.isFinishing)
    }

    @Test
    fun bseSipOrderOpensThePaymentCart() {
        val email = "payer@example.in"
        // The payment path needs a live server session and a client login type before the button
        // is clicked.
        server.users[email] = JSONObject().put("email", email)
        session.serverToken = server.newSession(email)
        session.loginType = "client"
        val a = show("2", "success", "SIP", "bseid" to "BSE42")
        assertEquals("Make Payment", text(a, R.id.tvTryAgain))
        a.findViewById<View>(R.id.tvTryAgain).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val started = shadowOf(a).nextStartedActivityForResult
        // The payment screen is started for a result with request code 500.
        assertEquals(500, started.requestCode)
        assertEquals(PaymentActivity::class.java.name, started.intent.component!!.className)
        assertEquals("pay_now", started.intent.getStringExtra("type"))
        val page = Robolectric.buildActivity(PaymentActivity::class.java, started.intent).setup().get()
        // The cart address joins the server's domain with the order's `bseid` extra.
        assertEquals("https://${server.domain()}/bse/cart?bseid=BSE42", page.findViewById<TextView>(R.id.tv_payment_url).text.toString())
    }
}
