/*
 * Shows the "Contact us" help screen inside either a client or a broker host activity. The
 * app-info JSON string from the session is parsed once in onViewCreated, and that one object
 * drives three later steps in order: it reveals the social-media rows and stores their links, it
 * decides whether the pager gets a third "More" page, and it decides whether that third tab gets a
 * title. Click listeners on the rows open the stored link in WebViewActivity with a fixed title.
 */
package lorvabex.client.fragments.help

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout

import lorvabex.activity.WebViewActivity
import lorvabex.broker.activity.BrokerActivity
import lorvabex.client.activity.ClientActivity
import lorvabex.client.adapter.FragViewPagerAdapter
import lorvabex.client.fragments.others.ToolbarFragment
import lorvabex.utils.AppSession
import lorvabex.utils.CustomViewPager

import org.json.JSONException
import org.json.JSONObject

import tvs.moneycount.R

/**
 * Holds the parsed app info and the links taken from it, so the link rows and the pager stay
 * consistent with one another.
 */
class HelpHostFragment : Fragment() {

    /**
     * Set only when the host is a ClientActivity or a BrokerActivity; with any other host it stays
     * null, and onViewCreated then falls back to an empty JSON object.
     */
    private var mSession: AppSession? = null
    private var mClientActivity: ClientActivity? = null
    private var mBrokerActivity: BrokerActivity? = null
    /**
     * Assigned in onViewCreated before any method that reads it is called.
     */
    private lateinit var mAppJSONObject: JSONObject
    private var mPagerAdapter: FragViewPagerAdapter? = null
    private var fragToolBar: ToolbarFragment? = null

    /**
     * Each link is assigned only in the same branch that makes its row visible, from the same
     * optString value that was checked.
     */
    private lateinit var waUrl: String
    private lateinit var ytUrl: String
    private lateinit var fbUrl: String
    private lateinit var twUrl: String
    private lateinit var ldUrl: String
    private lateinit var instaUrl: String

    /**
     * Only one of the two activity references is set, depending on which host type the context
     * matches; the fragment reports itself to that host through setMainVisibility.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ClientActivity) {
            mClientActivity = context
            mClientActivity!!.setMainVisibility(this,null)
            mSession = AppSession.getInstance(context)
        } else if (context is BrokerActivity) {
            mBrokerActivity = context
            mBrokerActivity!!.setMainVisibility(this,null)
            mSession = AppSession.getInstance(context)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_help_host, container, false)

        // The toolbar is a child fragment declared in the inflated layout, so it can be looked up
        // right after inflation and before the view is returned.
        fragToolBar = childFragmentManager.findFragmentById(R.id.frag_toolBar) as ToolbarFragment?
        fragToolBar!!.setUpToolBar("Contact us", true, false,
            false, false, false, false, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null session makes appInfo null through the safe call, and TextUtils.isEmpty treats
        // null as empty, so that case also takes the else branch.
        if (!TextUtils.isEmpty(mSession?.appInfo)) {
            try {
                if (mSession != null) {
                    val jsonString = mSession!!.appInfo
                    mAppJSONObject = JSONObject(jsonString)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            mAppJSONObject = JSONObject()
        }
        // These calls use requireView(), so they have to run here, after the view exists. Links
        // are set up before the listeners are attached.
        setUpSocialMediaLink(mAppJSONObject)
        updateViewPager(view)
        setListener()
    }

    /**
     * optString returns "" for a missing key and the text "null" for a JSON null, so both checks
     * are needed. For example, {"facebookLink": null} yields "null", the Facebook row keeps its
     * layout visibility, and fbUrl is left unassigned.
     */
    private fun setUpSocialMediaLink(mJsonViewData: JSONObject) {
        if (!TextUtils.isEmpty(mJsonViewData.optString("facebookLink")) &&
            !mJsonViewData.optString("facebookLink").equals("null", ignoreCase = true)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fb).visibility = View.VISIBLE
            fbUrl = mJsonViewData.optString("facebookLink")
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("youtubeLink")) &&
            !mJsonViewData.optString("youtubeLink").equals("null", ignoreCase = true)) {
            requireView().findViewById<LinearLayout>(R.id.ll_yt).visibility = View.VISIBLE
            ytUrl = mJsonViewData.optString("youtubeLink")
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("twitterLink")) &&
            !mJsonViewData.optString("twitterLink").equals("null", ignoreCase = true)) {
            requireView().findViewById<LinearLayout>(R.id.ll_twitter).visibility = View.VISIBLE
            twUrl = mJsonViewData.optString("twitterLink")
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("instagramLink")) &&
            !mJsonViewData.optString("instagramLink").equals("null", ignoreCase = true)) {
            requireView().findViewById<LinearLayout>(R.id.ll_insta).visibility = View.VISIBLE
            instaUrl = mJsonViewData.optString("instagramLink")
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("linkedinLink")) &&
            !mJsonViewData.optString("linkedinLink").equals("null", ignoreCase = true)) {
            requireView().findViewById<LinearLayout>(R.id.ll_link).visibility = View.VISIBLE
            ldUrl = mJsonViewData.optString("linkedinLink")
        }
        if (!TextUtils.isEmpty(mJsonViewData.optString("whatsappLink")) &&
            !mJsonViewData.optString("whatsappLink").equals("null", ignoreCase = true)) {
            requireView().findViewById<LinearLayout>(R.id.ll_wa).visibility = View.VISIBLE
            waUrl = mJsonViewData.optString("whatsappLink")
        }
    }

    /**
     * Contact and FAQ pages are always present. The else-if chain adds the single MoreFragment at
     * most once, even when several of the three keys are set.
     */
    private fun updateViewPager(view: View) {
        val fragList = ArrayList<Fragment>()
        val contactFragment = ContactFragment()
        val faqFragment = FaqFragment()
        val moreFragment = MoreFragment()

        fragList.add(contactFragment)
        fragList.add(faqFragment)

        // For example, if only privacyPolicyURL is non-empty, the first two tests fail, the third
        // passes, and the pager shows 3 pages. If none of the three keys is set, it shows 2.
        if (!TextUtils.isEmpty(mAppJSONObject.optString("termsAndConditionsLink"))
            && !mAppJSONObject.optString("termsAndConditionsLink").equals("null", ignoreCase = true)) {
            fragList.add(moreFragment)
        } else if (!TextUtils.isEmpty(mAppJSONObject.optString("aboutUsURL"))
            && !mAppJSONObject.optString("aboutUsURL").equals("null", ignoreCase = true)) {
            fragList.add(moreFragment)
        } else if (!TextUtils.isEmpty(mAppJSONObject.optString("privacyPolicyURL"))
            && !mAppJSONObject.optString("privacyPolicyURL").equals("null", ignoreCase = true)) {
            fragList.add(moreFragment)
        }

        mPagerAdapter = FragViewPagerAdapter(childFragmentManager, fragList)
        view.findViewById<CustomViewPager>(R.id.v_pager).adapter = mPagerAdapter
        // setupWithViewPager builds one tab per adapter page, so the tab count follows the size of
        // fragList.
        view.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(view.findViewById<CustomViewPager>(R.id.v_pager))
        // Titles are applied after the tabs are created, because creating them resets their text
        // from the adapter.
        setTabTitles(view)
    }

    /**
     * Each listener reads its URL field only when clicked, not when it is attached, so the value
     * used is whatever setUpSocialMediaLink stored.
     */
    private fun setListener() {
        requireView().findViewById<LinearLayout>(R.id.ll_wa).setOnClickListener {
            // Every row opens the same WebViewActivity, passing the link under "url" and a display
            // name under "title".
            val moveWhatsApp = Intent(activity, WebViewActivity::class.java)
            moveWhatsApp.putExtra("title", "WhatsApp")
            moveWhatsApp.putExtra("url", waUrl)
            startActivity(moveWhatsApp)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_yt).setOnClickListener {
            val moveYoutube = Intent(activity, WebViewActivity::class.java)
            moveYoutube.putExtra("title", "Youtube")
            moveYoutube.putExtra("url", ytUrl)
            startActivity(moveYoutube)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_fb).setOnClickListener {
            val moveFacebook = Intent(activity, WebViewActivity::class.java)
            moveFacebook.putExtra("title", "Facebook")
            moveFacebook.putExtra("url", fbUrl)
            startActivity(moveFacebook)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_twitter).setOnClickListener {
            val moveTwitter = Intent(activity, WebViewActivity::class.java)
            moveTwitter.putExtra("title", "Twitter")
            moveTwitter.putExtra("url", twUrl)
            startActivity(moveTwitter)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_link).setOnClickListener {
            val moveLinkedIn = Intent(activity, WebViewActivity::class.java)
            moveLinkedIn.putExtra("title", "LinkedIn")
            moveLinkedIn.putExtra("url", ldUrl)
            startActivity(moveLinkedIn)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_insta).setOnClickListener {
            val moveInsta = Intent(activity, WebViewActivity::class.java)
            moveInsta.putExtra("title", "Instagram")
            moveInsta.putExtra("url", instaUrl)
            startActivity(moveInsta)
        }
    }

    /**
     * Tabs 0 and 1 always exist because updateViewPager always adds two pages.
     */
    private fun setTabTitles(view: View) {
        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.text = "Contact us"
        view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.text = "FAQ"
        // This repeats the exact condition from updateViewPager, so getTabAt(2) is only
        // dereferenced when a third page was added. If the two conditions ever diverge, the !!
        // would throw on a missing tab.
        if (!TextUtils.isEmpty(mAppJSONObject.optString("termsAndConditionsLink"))
            && !mAppJSONObject.optString("termsAndConditionsLink").equals("null", ignoreCase = true)) {
            view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.text = "More"
        } else if (!TextUtils.isEmpty(mAppJSONObject.optString("aboutUsURL"))
            && !mAppJSONObject.optString("aboutUsURL").equals("null", ignoreCase = true)) {
            view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.text = "More"
        } else if (!TextUtils.isEmpty(mAppJSONObject.optString("privacyPolicyURL"))
            && !mAppJSONObject.optString("privacyPolicyURL").equals("null", ignoreCase = true)) {
            view.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.text = "More"
        }
    }

}
