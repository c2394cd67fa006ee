package lorvabex.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import lorvabex.utils.AppSession
import org.json.JSONObject

class AppApplication : Application() {

    // Referral of a deep link that opened the app; sent with the sign-up
    var sDeeplinkingReferUid: String? = ""
    var sDeeplinkingReferLevelNo: String? = ""

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * Shows a message dialog. Called from Volley's threads too, so the dialog is posted to the
     * main thread. A "sessionExpired" dialog signs the user out and opens the login screen.
     */
    fun showCommonDailog(activity: Activity?, title: String, message: String, tag: String) {
        if (activity == null) return
        Handler(Looper.getMainLooper()).post {
            if (activity.isFinishing) return@post
            AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    if (tag == "sessionExpired") {
                        AppSession.getInstance(activity).hasLoging = false
                        val intent = Intent(activity, LoginActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }
                .show()
        }
    }

    companion object {
        // The running application, for code without a Context (TimeDateUtils)
        lateinit var instance: AppApplication
        // The client a logged-in broker acts for ({"uid", "levelNo", ...})
        @JvmField
        var mJsonObjectClient = JSONObject()
        // "broker" or "client": which home the app went to
        @JvmField
        var COMING_FROM_PATH = ""
        // Exchange picked by a user with more than one: "1" NSE, "2" BSE, "3" MFU
        @JvmField
        var sExchangeType = ""
    }
}
