/*
 * Shows market index entries fetched from a remote endpoint. onCreate sets up the toolbar,
 * attaches an empty adapter, then sends the request; the adapter must exist first because the
 * success callback writes into it. A non-cancelable progress dialog covers the screen until either
 * callback dismisses it.
 */
package lorvabex.common.onboarding.marketupdate

import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import lorvabex.utils.Config
import lorvabex.utils.customView.CustomTextViewBold

import org.json.JSONObject

class MarketUpdateActivity : AppCompatActivity() {

    /**
     * Assigned in setAdapter before callMarketUpdateApi runs; the success callback would throw if
     * it were still uninitialized.
     */
    lateinit var adapter: RecyclerViewDataAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(tvs.moneycount.R.layout.activity_market_update)
        setUpToolBar()
        setAdapter()
        callMarketUpdateApi()
    }

    private fun setUpToolBar() {
        val toolbarTitle = findViewById<CustomTextViewBold>(tvs.moneycount.R.id.tv_toolbar_title)
        toolbarTitle.text = getString(tvs.moneycount.R.string.menu_market_update)
        findViewById<ImageView>(tvs.moneycount.R.id.iv_back_on_board).setOnClickListener {
            onBackPressed()
        }
    }

    private fun setAdapter() {
        val recyclerView1 = findViewById<RecyclerView>(tvs.moneycount.R.id.recycleView1)
        recyclerView1.isNestedScrollingEnabled = true

        recyclerView1.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // Starts empty so the list renders at once; rows appear only after updateList receives
        // parsed entries.
        adapter = RecyclerViewDataAdapter(this, ArrayList())

        recyclerView1.adapter = adapter
    }

    private fun callMarketUpdateApi() {
        // The last argument makes the dialog non-cancelable, so only the response callbacks close
        // it.
        val dialog = ProgressDialog.show(this, null, null, true, false)
        dialog.setContentView(tvs.moneycount.R.layout.progress_layout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val mainUrl: String = Config.MARKET_UPDATE
        try {
            val jsonBody = JSONObject()
            jsonBody.put("Bid", "00000")
            val updatedRequest = JsonObjectRequest(Request.Method.POST,
                    mainUrl, jsonBody, {

                dialog.dismiss()

                val indexList = ArrayList<JSONObject>()

                try {

                    // Only a Status of "True", in any letter case, refreshes the list; any other
                    // or missing status leaves the current rows.
                    if (it.optString("Status").equals("True", ignoreCase = true)) {
                        val jsonArray = it.optJSONArray("IndexData")

                        // If IndexData is absent, optJSONArray yields null and this call throws;
                        // the catch below swallows it and the list stays unchanged.
                        val count = jsonArray.length()

                        if (count > 0) {
                            for (i in 0 until count) {
                                val jsonObject = jsonArray.optJSONObject(i)
                                indexList.add(jsonObject)
                            }
                        }

                        adapter.updateList(indexList)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, {
                // Errors only close the dialog; no message is shown and earlier rows remain.
                dialog.dismiss()
            })
            updatedRequest.retryPolicy = MarketUpdateRetryPolicy()
            // A new request queue is created on every call rather than shared.
            Volley.newRequestQueue(this).add(updatedRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
