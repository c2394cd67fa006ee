/*
 * Serves a fixed, ordered list of fragments as ViewPager pages. Only the page on screen is moved
 * to the resumed state.
 */
package lorvabex.client.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages of a ViewPager, one fragment each. */
class FragViewPagerAdapter(fm: FragmentManager, private val mFragmentList: ArrayList<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Returns the list's own instance, so the list order is the page order.
     */
    override fun getItem(position: Int): Fragment = mFragmentList[position]

    override fun getCount(): Int = mFragmentList.size
}
