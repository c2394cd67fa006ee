/*
 * Robolectric tests of the help pages that ClientActivity and BrokerActivity host, and of the
 * client home's menu. The app info, stored in AppSession as JSON text, decides which social rows
 * and which More links show, so each test sets it before starting the activity. An empty string
 * gives no rows and no More tab. Other tests check that ToolbarFragment shows the controls its
 * flags ask for, and that the home menu buttons and a profile extra open their screens, down to
 * step 1 of onboarding.
 */
package lorvabex.client

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import lorvabex.activity.WebViewActivity
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.client.fragments.help.HelpHostFragment
import lorvabex.client.fragments.mandate.MandateListActivity
import lorvabex.client.fragments.others.ToolbarFragment
import lorvabex.common.onboarding.InvestProfileActivity
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.Step1PanKycFragment
import lorvabex.common.onboarding.marketupdate.MarketUpdateActivity
import lorvabex.common.topscheme.FundPicksActivity
import lorvabex.common.topscheme.TopSchemeActivity
import lorvabex.utils.AppSession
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
class HelpTest {
    /**
     * A getter, so each use calls AppSession.getInstance; the tests write appInfo through it
     * before building an activity.
     */
    private val session get() = AppSession.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Collects the tab titles in order, for example [Contact us, FAQ, More].
     */
    private fun tabs(v: View) = v.findViewById<TabLayout>(R.id.tab_layout).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    @Test
    fun helpShowsTheAppInfoLinksAndOpensThemInTheWebView() {
        // youtubeLink holds the text "null", and the YouTube row is expected to be hidden, so that
        // text counts as no link, like a missing key. Only the Facebook row is expected to show.
        session.appInfo = JSONObject().put("facebookLink", "https://social.example/broker").put("youtubeLink", "null")
            .put("aboutUsURL", "https://broker.example/about").toString()
        // navigateTo=help makes the client screen open help in place of its home.
        val client = Robolectric.buildActivity(ClientActivity::class.java, Intent().putExtra("navigateTo", "help")).setup().get()
        // The tab layout's rootView is the window's root, so tabs() searches the whole screen.
        val help = client.findViewById<View>(R.id.tab_layout).rootView
        assertEquals(View.GONE, client.findViewById<View>(R.id.ll_client_home).visibility)
        assertEquals(listOf("Contact us", "FAQ", "More"), tabs(help))
        assertEquals("Contact us", client.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        assertEquals(View.VISIBLE, client.findViewById<View>(R.id.ll_fb).visibility)
        for (row in listOf(R.id.ll_yt, R.id.ll_twitter, R.id.ll_insta, R.id.ll_link, R.id.ll_wa))
            assertEquals(View.GONE, client.findViewById<View>(row).visibility)

        // Clicking the row queues WebViewActivity, which is then built from that intent to check
        // its title and the URL it loaded.
        client.findViewById<View>(R.id.ll_fb).performClick()
        val open = shadowOf(client).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, open.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, open).setup().get()
        assertEquals("Facebook", web.findViewById<TextView>(R.id.tv_web_view_title).text.toString())
        assertEquals("https://social.example/broker", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        // the More tab opens the about-us page
        client.findViewById<ViewPager>(R.id.v_pager).currentItem = 2
        // Idling lets the pager create the More page before its views are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val about = client.findViewById<TextView>(R.id.tv_more_about)
        assertEquals(View.VISIBLE, about.visibility)
        // aboutUsURL is set and no terms link is, so only the about row shows.
        assertEquals(View.GONE, client.findViewById<View>(R.id.tv_more_terms).visibility)
        about.performClick()
        assertEquals("https://broker.example/about", shadowOf(client).nextStartedActivity.getStringExtra("url"))

        // Back on the toolbar returns to the home
        client.findViewById<View>(R.id.iv_toolbar_back).performClick()
        // The return to the home is checked only after the main looper has been idled.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, client.findViewById<View>(R.id.ll_client_home).visibility)
    }

    @Test
    fun brokerHomeOpensHelpWithoutMoreWhenTheAppInfoHasNoPages() {
        // Empty app info: no social rows and no More tab are expected.
        session.appInfo = ""
        val broker = Robolectric.buildActivity(BrokerActivity::class.java).setup().get()
        broker.findViewById<Button>(R.id.btn_broker_help).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The broker screen puts the help host into frame_broker.
        assertTrue(broker.supportFragmentManager.findFragmentById(R.id.frame_broker) is HelpHostFragment)
        assertEquals(View.GONE, broker.findViewById<View>(R.id.ll_broker_home).visibility)
        assertEquals(listOf("Contact us", "FAQ"), tabs(broker.findViewById<View>(R.id.tab_layout).rootView))
        assertEquals(View.GONE, broker.findViewById<View>(R.id.ll_fb).visibility)
    }

    @Test
    fun toolbarShowsWhatItsFlagsName() {
        session.appInfo = ""
        val client = Robolectric.buildActivity(ClientActivity::class.java, Intent().putExtra("navigateTo", "help")).setup().get()
        // The help host sits in frame_client, and the toolbar is its child fragment in
        // frag_toolBar.
        val help = client.supportFragmentManager.findFragmentById(R.id.frame_client) as HelpHostFragment
        val toolbar = help.childFragmentManager.findFragmentById(R.id.frag_toolBar) as ToolbarFragment
        val ids = listOf(R.id.iv_toolbar_back, R.id.tv_toolbar_sip_name, R.id.tv_toolbar_search, R.id.tv_toolbar_overflow,
            R.id.tv_toolbar_calendar, R.id.iv_toolbar_home, R.id.et_toolbar_search)
        // By default help shows only the back arrow of the seven controls.
        assertEquals(listOf(View.VISIBLE) + List(6) { View.GONE }, ids.map { client.findViewById<View>(it).visibility })
        // Every flag is flipped: backPress false hides the back arrow, and the six true flags show
        // their controls.
        toolbar.setUpToolBar("Orders", backPress = false, sipName = true, search = true, hasOverflow = true,
            isCalenderVisible = true, homeToolbar = true, isSearch = true)
        assertEquals("Orders", client.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        assertEquals(listOf(View.GONE) + List(6) { View.VISIBLE }, ids.map { client.findViewById<View>(it).visibility })
    }

    @Test
    fun homeMenuOpensItsScreensAndAChosenProfileOpensItsOnBoardingSteps() {
        val client = Robolectric.buildActivity(ClientActivity::class.java).setup().get()
        // Each button is clicked on the same activity. nextStartedActivity removes each intent
        // from the queue, so every check sees only that button's start.
        val menu = mapOf(R.id.btn_client_profiles to InvestProfileActivity::class.java, R.id.btn_client_top_schemes to TopSchemeActivity::class.java,
            R.id.btn_client_fund_picks to FundPicksActivity::class.java, R.id.btn_client_mandates to MandateListActivity::class.java,
            R.id.btn_client_market_update to MarketUpdateActivity::class.java)
        for ((button, screen) in menu) {
            client.findViewById<View>(button).performClick()
            assertEquals(screen.name, shadowOf(client).nextStartedActivity.component!!.className)
        }
        // as the investment profiles start it for a complete NSE profile
        val profile = Intent(RuntimeEnvironment.getApplication(), ClientActivity::class.java).putExtra("navigateTo", "profile")
            .putExtra("step", 0).putExtra("nseid", "5011223344").putExtra("profileSected", true)
        // navigateTo=profile with step 0 and an NSE id makes the client screen start
        // OnBoardingActivity at once.
        val home = Robolectric.buildActivity(ClientActivity::class.java, profile).setup().get()
        val steps = shadowOf(home).nextStartedActivity
        assertEquals(OnBoardingActivity::class.java.name, steps.component!!.className)
        val onBoarding = Robolectric.buildActivity(OnBoardingActivity::class.java, steps).setup().get()
        // The step fragment sits in fl_on_boarding_container and carries where it came from in its
        // arguments.
        val step = onBoarding.supportFragmentManager.findFragmentById(R.id.fl_on_boarding_container)!!
        assertTrue(step is Step1PanKycFragment)
        assertEquals("profile", step.requireArguments().getString("cameFrom"))
    }
}
