/*
 * Pages the main ViewPager over a caller-supplied list of BaseFragment. The list is held by
 * reference, not copied, so the page count and items follow that list.
 */
package com.zalrobex.common.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主界面 ViewPager 的页面：每页一个 BaseFragment
 */
public class MainViewAdapter extends FragmentPagerAdapter {
    private final ArrayList<BaseFragment> mList;

    public MainViewAdapter(FragmentManager fm, ArrayList<BaseFragment> list) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }
}
