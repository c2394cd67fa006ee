/*
 * Runs the top-scheme screen in fund-pick mode, with a fund-pick filter sheet and a manage screen
 * that is only shown to logged-in users.
 */
package lorvabex.common.topscheme

import android.content.Intent
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_top_scheme.*
import tvs.moneycount.R

/**
 * Fund picks: the top-scheme list kept to the picks, with its filter sheet. "Manage" opens
 * ManageFundPickActivity; its result 2 reloads the list.
 */
class FundPicksActivity : TopSchemeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the first list request made there already adds the
        // isRecommended filter.
        mFundPick = "yes"
        super.onCreate(savedInstanceState)
        tv_top_scheme_title.text = getString(R.string.fund_picks_title)
        if (mSession.hasLoging) tv_manage_fund_pick.visibility = View.VISIBLE
        tv_manage_fund_pick.setOnClickListener {
            // Uses request code 2, but only result code 2 triggers a reload, whatever the request
            // code.
            startActivityForResult(Intent(this, ManageFundPickActivity::class.java), 2)
        }
    }

    override fun showFilter() {
        val filter = FundPickSchemeFilter(this)
        // Unlike the parent's sheet, this one also receives an empty string and the current
        // fund-pick mode.
        filter.setFilterData(mFundListObj, mCategoryObj, "", mFundPick)
        filter.show(supportFragmentManager, FundPickSchemeFilter.TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 2) callTopSchemeApi()
    }
}
