/*
 * Shows one web page inside the app, titled from the Intent, with a back icon that acts like the
 * system Back.
 */
package lorvabex.activity

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_web_view.*
import tvs.moneycount.R

/** Shows the page of extra "url" under the title of extra "title". */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        tv_web_view_title.text = intent.getStringExtra("title")
        iv_web_view_back.setOnClickListener { onBackPressed() }
        // A plain WebViewClient keeps link taps loading inside this WebView instead of handing
        // them to another app.
        web_view.webViewClient = WebViewClient()
        // If the "url" extra is missing, an empty string is used so loadUrl is never given null.
        web_view.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
