package lorvabex.broker.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.activity_broker.*
import lorvabex.client.fragments.help.HelpHostFragment
import tvs.moneycount.R

/** The broker's home; its screens are fragments shown in frame_broker. */
class BrokerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broker)
        btn_broker_help.setOnClickListener {
            supportFragmentManager.beginTransaction().replace(R.id.frame_broker, HelpHostFragment()).addToBackStack(null).commit()
        }
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) ll_broker_home.visibility = View.VISIBLE
        }
    }

    /** A screen fragment tells the home it is shown: the home menu gives way to it. */
    fun setMainVisibility(fragment: Fragment, title: String?) {
        ll_broker_home.visibility = View.GONE
    }
}
