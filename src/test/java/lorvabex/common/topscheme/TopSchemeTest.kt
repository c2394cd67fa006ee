package lorvabex.common.topscheme

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lorvabex.testing.StubServerTest
import org.json.JSONArray
import org.json.JSONObject
import tvs.moneycount.R

/** Helpers of the top-scheme tests: a signed-in client and the rows a list shows. */
abstract class TopSchemeTest : StubServerTest() {

    /** Signs in a client of NSE ("1"), whose features allow NSE purchases, with these fund picks */
    fun signIn(email: String, picks: List<String> = listOf()): JSONObject {
        val user = JSONObject().put("email", email).put("uid", "u-$email").put("appid", "APP-$email")
            .put("topSchemeFavourites", JSONArray(picks))
        server.users[email] = user
        session.serverToken = server.newSession(email)
        session.hasLoging = true
        session.loginType = "client"
        session.uid = "u-$email"
        session.exchangeNseBseMfu = "1"
        session.allowedFeatures = """{"data":[{"feature1017":"1"}]}"""
        return user
    }

    fun picksOf(user: JSONObject) = user.getJSONArray("topSchemeFavourites").let { a -> (0 until a.length()).map { a.getString(it) } }

    /** The rows' views, laid out */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    fun names(rv: RecyclerView) = rows(rv).map { it.findViewById<TextView>(R.id.tv_top_scheme_name).text.toString() }

    fun row(rv: RecyclerView, name: String) = rows(rv).first { it.findViewById<TextView>(R.id.tv_top_scheme_name).text == name }

    /** The text of the snackbar shown last (earlier ones stay in the view tree while the clock stands) */
    fun lastSnack(activity: Activity): String? = snackTexts(activity).lastOrNull()

    /** Picks [text] in a dropdown as a tap on its list item does */
    fun pick(v: AutoCompleteTextView, text: String) {
        val adapter = v.adapter
        val position = (0 until adapter.count).first { adapter.getItem(it) == text }
        v.setText(text, false)
        v.onItemClickListener.onItemClick(ListView(v.context).also { it.adapter = adapter as ListAdapter }, null, position, position.toLong())
    }
}
