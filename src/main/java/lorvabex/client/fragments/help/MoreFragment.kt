/*
 * Reads the app-info JSON stored in the session and shows one row for each of three links that is
 * set. Tapping a row opens WebViewActivity with the row's label as the title and the link as the
 * URL.
 */
package lorvabex.client.fragments.help

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import lorvabex.activity.WebViewActivity
import lorvabex.utils.AppSession
import org.json.JSONObject
import tvs.moneycount.R

/** Help tab "More": the terms, about-us and privacy pages of the app info, each opened in WebViewActivity. */
class MoreFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_help_more, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val appInfo = AppSession.getInstance(requireContext()).appInfo
        // A missing or empty appInfo gives an empty object, so each optString below returns empty
        // and every row is skipped.
        val info = if (TextUtils.isEmpty(appInfo)) JSONObject() else JSONObject(appInfo)
        showLink(view, R.id.tv_more_terms, info.optString("termsAndConditionsLink"))
        showLink(view, R.id.tv_more_about, info.optString("aboutUsURL"))
        showLink(view, R.id.tv_more_privacy, info.optString("privacyPolicyURL"))
    }

    private fun showLink(view: View, id: Int, url: String) {
        // The literal "null" is skipped as well, because org.json's optString returns "null" for a
        // JSON null value. A skipped row keeps the visibility its layout gives it.
        if (TextUtils.isEmpty(url) || url.equals("null", ignoreCase = true)) return
        val row = view.findViewById<android.widget.TextView>(id)
        row.visibility = View.VISIBLE
        row.setOnClickListener {
            // The page title is the row's visible text, not a separate string.
            startActivity(Intent(activity, WebViewActivity::class.java).putExtra("title", row.text.toString()).putExtra("url", url))
        }
    }
}
