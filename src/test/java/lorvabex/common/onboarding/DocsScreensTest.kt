/*
 * Covers three smaller screens, each built with Robolectric and judged by what it displays or the
 * Intent it starts. PreSignatureActivity has two buttons leading to SignatureUploadActivity, and
 * the test also opens it without a result. DocSuccessActivity shows a passed message and continues
 * to the home that matches the session's login type. MarketUpdateActivity lists index figures it
 * loads from the broker host.
 */
package lorvabex.common.onboarding

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lorvabex.activity.AppApplication
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.common.onboarding.marketupdate.MarketUpdateActivity
import lorvabex.common.onboarding.signature.PreSignatureActivity
import lorvabex.common.onboarding.signature.SignatureUploadActivity
import lorvabex.testing.StubServerTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tvs.moneycount.R

@RunWith(RobolectricTestRunner::class)
class DocsScreensTest : StubServerTest() {

    @Test
    fun preSignatureOpensSignatureUploadOnScreenOrAsUpload() {
        val result = JSONObject().put("nseid", "IIN3").put("appid", "app3")
        val intent = Intent(RuntimeEnvironment.getApplication(), PreSignatureActivity::class.java)
            .putExtra("domain_name", server.domain()).putExtra("result", result.toString()).putExtra("iinid", "IIN3")
        val a = Robolectric.buildActivity(PreSignatureActivity::class.java, intent).setup().get()
        // Each pair is a button and the "onscreen" value it must pass: "true" for the on-screen
        // button and "false" for the upload button. The flag travels as a String, and both "iinid"
        // and "nseid" carry the result's nseid.
        for ((button, onscreen) in listOf(R.id.btn_on_scree_sign to "true", R.id.btn_up_sign to "false")) {
            a.findViewById<View>(button).performClick()
            val next = shadowOf(a).nextStartedActivity
            assertEquals(SignatureUploadActivity::class.java.name, next.component!!.className)
            assertEquals(onscreen, next.getStringExtra("onscreen"))
            assertEquals("IIN3", next.getStringExtra("iinid"))
            assertEquals("IIN3", next.getStringExtra("nseid"))
            assertEquals("app3", next.getStringExtra("appid"))
            // Building SignatureUploadActivity from each Intent checks only that it starts with
            // these extras without throwing.
            Robolectric.buildActivity(SignatureUploadActivity::class.java, next).setup()
        }
        // opened without a result, it still opens and hands on no ids
        val bare = Robolectric.buildActivity(PreSignatureActivity::class.java).setup().get()
        bare.findViewById<View>(R.id.btn_up_sign).performClick()
        // With no "result" extra, the forwarded appid is an empty String rather than a missing
        // extra.
        assertEquals("", shadowOf(bare).nextStartedActivity.getStringExtra("appid"))
    }

    @Test
    fun docSuccessShowsTheMessageAndContinuesHomeByLoginType() {
        // Both login types are checked in one test. The session's loginType picks the home
        // activity, and the same value is written to AppApplication.COMING_FROM_PATH.
        for ((loginType, home) in listOf("broker" to BrokerActivity::class.java, "client" to ClientActivity::class.java)) {
            session.loginType = loginType
            val intent = Intent(RuntimeEnvironment.getApplication(), DocSuccessActivity::class.java).putExtra("resonse_message", "Documents submitted")
            val a = Robolectric.buildActivity(DocSuccessActivity::class.java, intent).setup().get()
            assertEquals("Documents submitted", a.findViewById<TextView>(R.id.tvMessage).text.toString())
            a.findViewById<View>(R.id.btn_Continue).performClick()
            val next = shadowOf(a).nextStartedActivity
            assertEquals(home.name, next.component!!.className)
            // FLAG_ACTIVITY_CLEAR_TASK clears the task the home starts in, so back from home does
            // not return here. The success screen also finishes itself.
            assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            assertEquals(loginType, AppApplication.COMING_FROM_PATH)
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun marketUpdateListsTheIndicesFromTheBrokerHost() {
        val a = Robolectric.buildActivity(MarketUpdateActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recycleView1)
        // The index list fills once the broker host answers, so the test waits for three rows. The
        // first row shows both the point change and the percentage with sign and two decimals.
        waitUntil { list.adapter!!.itemCount == 3 }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("NIFTY 50", first.findViewById<TextView>(R.id.tv_index_name).text.toString())
        assertEquals("-14.20 (-0.07%)", first.findViewById<TextView>(R.id.tv_index_change).text.toString())
        assertEquals(a.getString(R.string.menu_market_update), a.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
    }
}
