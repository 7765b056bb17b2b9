/*
 * Supplies a two-page pager, a message page and a contact page, whose titles are resolved once
 * from string resources through the application context. Each page fragment is created on first
 * request and kept in a field, so later requests for the same position return the same instance.
 */
package com.norsavik.android.sfreader.ui.nim;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ZQReaderApp;
import com.norsavik.android.sfreader.ui.BaseFragment;

public class NimFragmentAdapter  extends FragmentPagerAdapter {

    /**
     * Holds the two page titles, and its length fixes the page count, so a new page needs both a
     * title here and a case in getItem.
     */
    private final String[] titles;
    private NimMessageFragment nimMessageFragment;
    private NimContractFragment nimContractFragment;
    public NimFragmentAdapter(FragmentManager fm) {
        super(fm);
        titles = new  String[]{getString(R.string.nim_message),getString(R.string.nim_contract)};
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment=null;
        switch (position){
            case 0:
                if (nimMessageFragment==null){
                    nimMessageFragment= NimMessageFragment.newInstance();
                }
                fragment=nimMessageFragment;
                break;
            case 1:
                if (nimContractFragment==null){
                    nimContractFragment=NimContractFragment.newInstance();
                }
                fragment=nimContractFragment;
                break;
        }
        // Any position other than 0 or 1 falls through the switch and returns null.
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }


    public CharSequence getPageTitle(int position) {
        // Out-of-range positions such as -1 or 2 yield an empty title instead of throwing.
        return position>=0&&position<titles.length?titles[position]:"";
    }


    public String getString(@StringRes int id) {
        Context context = ZQReaderApp.getInstance().getApplicationContext();
        return context.getString(id);
    }

}
