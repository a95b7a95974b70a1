/*
 * Feeds a view pager from two caller-supplied lists, with the fragment and the title for a page
 * sharing the same index.
 */
package com.dravora.dravora.Adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class Fragment_Adapter(fragmentManager: FragmentManager, val fragments: MutableList<Fragment>, val titles: MutableList<String>) : FragmentStatePagerAdapter(fragmentManager)  {
    /**
     * Both lists are appended together so their indices stay aligned. getPageTitle needs titles to
     * be at least as long as fragments.
     */
    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
   }
}
