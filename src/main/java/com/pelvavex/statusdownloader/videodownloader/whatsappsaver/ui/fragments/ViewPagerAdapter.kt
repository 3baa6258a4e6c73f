/*
 * Pages come back by position from the list that addFragment fills, so all pages must be added
 * before the pager first counts them. Only the shown page reaches resumed, and a third page would
 * throw on its title because titles hold two entries.
 */
package com.pelvavex.statusdownloader.videodownloader.whatsappsaver.ui.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of the home screen, in the order they are added, titled Recent and Saved.
 */
class ViewPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments = ArrayList<Fragment>()
    private val titles = listOf("Recent", "Saved")

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
