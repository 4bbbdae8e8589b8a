package com.pelrirel.qqaas.nnmmm.bbnnm

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Page count and order follow the fragments list; getItem expects position from 0 until its size.
 */
class MyAdapter(mContext: Context, fm: FragmentManager, internal var fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
