/*
 * Shows a success screen after onboarding documents, with a message passed in by the caller. Its
 * Continue button picks BrokerActivity or ClientActivity from the session's loginType and replaces
 * the whole task with it.
 */
package lorvabex.common.onboarding

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import lorvabex.activity.AppApplication
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.common.onboarding.adapter.ChequeAdapter
import lorvabex.utils.AppSession
import lorvabex.utils.customView.CustomButton
import lorvabex.utils.customView.CustomTextViewBold
import org.json.JSONObject
import tvs.moneycount.R

class DocSuccessActivity : AppCompatActivity() ,ChequeAdapter.OnItemClickListener {
    private lateinit var mApplication: AppApplication
    private var mSession: AppSession? = null
    private lateinit var mBundle: Bundle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.doc_success_activity)
        // initializer must run before setListener, since the Continue click reads mSession, which
        // starts out null.
        initializer()
        setListener()
    }

    private fun setListener() {
        this.findViewById<ImageView>(R.id.iv_video_kyc_back).setOnClickListener({
            onBackPressed()
        })
        this.findViewById<CustomButton>(R.id.btn_Continue).setOnClickListener({
            // Any loginType other than "broker", null included, takes the client path.
            if (mSession!!.loginType == "broker") {
                val intent = Intent(this@DocSuccessActivity.applicationContext, BrokerActivity::class.java);
                AppApplication.COMING_FROM_PATH = "broker"
                // Clearing the task leaves the new screen alone on the back stack, so Back cannot
                // return to this screen or the onboarding screens before it.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION;
                // Only the broker path records that the first-time intro has been shown.
                mSession!!.setHasFirstTimeAppIntroLaunched(true)
                startActivity(intent);
                finish()

            } else {
                val intent = Intent(this@DocSuccessActivity.applicationContext, ClientActivity::class.java);
                AppApplication.COMING_FROM_PATH = "client"
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION;
                startActivity(intent);
                finish()
            }
        })
    }

    private fun initializer() {
        mApplication = application as AppApplication
        mSession = AppSession.getInstance(this@DocSuccessActivity)
        mBundle = Bundle()
        if(intent!=null){
            // The extra key is read as spelled; without it the layout's default text stays.
            if(intent.hasExtra("resonse_message")) {
                this.findViewById<CustomTextViewBold>(R.id.tvMessage).setText(intent.getStringExtra("resonse_message"))
            }
        }
    }

    override fun onItemClick(pos: Int, jsonObject: JSONObject) {
        TODO("Not yet implemented")
    }
}
