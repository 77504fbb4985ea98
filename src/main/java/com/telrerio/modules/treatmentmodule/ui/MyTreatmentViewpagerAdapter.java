/*
 * Supplies the pages of a tabbed pager whose page count comes from the constructor, and only
 * position 0 has a page. That page is MyTreatmentOnline, given the bundle, when the bundle holds a
 * "treatment_clicked" string. Otherwise it is a MyTreatment with no arguments.
 */
package com.telrerio.modules.treatmentmodule.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class MyTreatmentViewpagerAdapter extends FragmentStatePagerAdapter {
    int mNumofTabs;
    Bundle mArguments;

    /**
     * The bundle is kept by reference and handed as-is to the online page.
     */
    public MyTreatmentViewpagerAdapter(FragmentManager fm, int NumofTabs, Bundle mArguments) {
        super(fm);
        this.mNumofTabs = NumofTabs;
        this.mArguments = mArguments;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (mArguments != null) {
                    if (mArguments.getString("treatment_clicked") != null) {
                        Fragment tabBFragment = new MyTreatmentOnline();
                        tabBFragment.setArguments(mArguments);
                        return tabBFragment;
                    } else {
                        Fragment tabBFragment = new MyTreatment();
                        return tabBFragment;
                    }
                } else {
                    Fragment tabBFragment = new MyTreatment();
                    return tabBFragment;
                }

            default:
                // Any position other than 0 yields no fragment, so only a count of 1 has a page
                // for every position.
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumofTabs;
    }
}
