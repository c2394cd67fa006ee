/*
 * Runs the client's home screen. Its menu buttons either start separate activities or go through
 * displayViewOther, which puts numbered screen fragments into frame_client on the back stack. A
 * shown fragment hides the home menu through setMainVisibility, and the back-stack listener shows
 * the menu again once the stack is empty. On first creation, the "navigateTo" extra can open a
 * numbered screen or pass a chosen profile on to on-boarding.
 */
package lorvabex.client.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.activity_client.*
import lorvabex.client.fragments.help.HelpHostFragment
import lorvabex.client.fragments.mandate.MandateListActivity
import lorvabex.common.onboarding.InvestProfileActivity
import lorvabex.common.onboarding.OnBoardingActivity
import lorvabex.common.onboarding.marketupdate.MarketUpdateActivity
import lorvabex.common.topscheme.FundPicksActivity
import lorvabex.common.topscheme.TopSchemeActivity
import lorvabex.common.nfo.fragment.ChooseNfoBseProfileFragment
import lorvabex.common.nfo.fragment.ChooseNfoNseProfileFragment
import lorvabex.common.nfo.fragment.NfoSchemesFragment
import lorvabex.common.onboarding.transaction.OnBoardNewNseTransactionActivity
import org.json.JSONObject
import tvs.moneycount.R

/**
 * The client's home. Its screens are fragments shown in frame_client by number
 * (displayViewOther); the Intent's "navigateTo" extra names the screen to open on start.
 */
class ClientActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client)
        btn_client_nfo.setOnClickListener { displayViewOther(SCREEN_NFO, Bundle()) }
        btn_client_help.setOnClickListener { displayViewOther(SCREEN_HELP, Bundle()) }
        btn_client_profiles.setOnClickListener { startActivity(Intent(this, InvestProfileActivity::class.java)) }
        btn_client_top_schemes.setOnClickListener { startActivity(Intent(this, TopSchemeActivity::class.java)) }
        btn_client_fund_picks.setOnClickListener { startActivity(Intent(this, FundPicksActivity::class.java)) }
        btn_client_mandates.setOnClickListener { startActivity(Intent(this, MandateListActivity::class.java)) }
        btn_client_market_update.setOnClickListener { startActivity(Intent(this, MarketUpdateActivity::class.java)) }
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) ll_client_home.visibility = View.VISIBLE
        }
        // SCREENS maps only "nfo" to 60 and "help" to 63. Any other value, "profile" or a missing
        // extra, gives null and opens no fragment here.
        val screen = SCREENS[intent.getStringExtra("navigateTo")]
        // This runs only on a fresh start. After recreation the fragment manager restores its back
        // stack itself, so adding the screen again would stack a second copy. All of the Intent's
        // extras, "navigateTo" included, become the fragment's arguments.
        if (savedInstanceState == null && screen != null) displayViewOther(screen, intent.extras ?: Bundle())
        // a chosen investment profile: its on-boarding steps, from the step asked ("step")
        if (savedInstanceState == null && intent.getStringExtra("navigateTo") == "profile") {
            // Every extra of this Intent, "step" among them, is passed on, and the Intent is
            // tagged cameFrom = "profile".
            startActivity(Intent(this, OnBoardingActivity::class.java).putExtras(intent).putExtra("cameFrom", "profile"))
        }
    }

    /** A screen fragment tells the home it is shown: the home menu gives way to it. */
    fun setMainVisibility(fragment: Fragment, title: String?) {
        // The menu stays hidden until the back-stack listener in onCreate sees the stack empty
        // again.
        ll_client_home.visibility = View.GONE
    }

    /** Shows screen [position] with [bundle] as its arguments. */
    fun displayViewOther(position: Int, bundle: Bundle) {
        // Numbers 60 to 63 build a fragment. Numbers 69 and 68 act and return before any
        // transaction, so they add nothing to the back stack. Every other number is ignored.
        val fragment: Fragment = when (position) {
            SCREEN_NFO -> NfoSchemesFragment()
            SCREEN_NFO_NSE_PROFILE -> ChooseNfoNseProfileFragment()
            SCREEN_NFO_BSE_PROFILE -> ChooseNfoBseProfileFragment()
            SCREEN_HELP -> HelpHostFragment()
            // the NSE order for the chosen profile
            69 -> {
                // The bundle is passed whole as the order activity's extras.
                startActivity(Intent(this, OnBoardNewNseTransactionActivity::class.java).putExtras(bundle))
                return
            }
            // the BSE order has no screen yet: say which profile was chosen
            68 -> {
                // "dataBse" is read as a JSON string. If it is missing, "{}" is parsed, so
                // clientCode comes out empty.
                val ucc = JSONObject(bundle.getString("dataBse") ?: "{}")
                Toast.makeText(this, getString(R.string.client_bse_order_chosen, ucc.optString("clientCode")), Toast.LENGTH_LONG).show()
                return
            }
            else -> return
        }
        fragment.arguments = bundle
        // replace with addToBackStack means Back returns to the previous screen. Popping the last
        // entry fires the listener that shows the home menu again.
        supportFragmentManager.beginTransaction().replace(R.id.frame_client, fragment).addToBackStack(null).commit()
    }

    companion object {
        const val SCREEN_NFO = 60
        const val SCREEN_NFO_NSE_PROFILE = 61
        const val SCREEN_NFO_BSE_PROFILE = 62
        const val SCREEN_HELP = 63
        /**
         * These are the names the "navigateTo" extra may use; the lookup in onCreate returns null
         * for any other name.
         */
        private val SCREENS = mapOf("nfo" to SCREEN_NFO, "help" to SCREEN_HELP)
    }
}
