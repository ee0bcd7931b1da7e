/*
 * Serves a pager from a mutable list of fragments, returning them by position and resuming only
 * the current page. Neither add method notifies the pager of the change.
 */
package jp.dortetec.pirago.commons.base.recycler.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentViewPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    var fragments: MutableList<Fragment> = ArrayList()

    override fun getItem(position: Int): Fragment = fragments.get(position)

    override fun getCount(): Int = fragments.size

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    fun addListFragment(fragments: List<Fragment>) {
        fragments.forEach {
            // The this qualifier is needed because the parameter shadows the property of the same
            // name.
            this.fragments.add(it)
        }
    }
}
