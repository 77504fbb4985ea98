/*
 * An Activity that shows two tabs: appointments at position 0 and visits at position 1, in a
 * ViewPager kept in step with a TabLayout. The appointments fragment takes partner_name and
 * qr_enabled from the launching Intent. The activity keeps a reference to that fragment so it can
 * forward activity results to it. Back navigation from the toolbar image, the back key or the home
 * menu item goes through AppointmentDelegate's static state. If this is the task root, it reopens
 * the appointments list; otherwise it asks the stored callback to start the home screen and then
 * finishes.
 */
package com.welronor.appointment_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrerio.naviahelp.Constants;
import com.welronor.drrajuvyas.FontCache;
import com.telrerio.naviahelp.MyPrefs;

public class AppointmentsVisitsParentFragment extends AppCompatActivity  {

    Activity mActivity;
    /**
     * Set in getItem and again in instantiateItem. The FragmentManager may hand back an existing
     * page-0 fragment without calling getItem, and onActivityResult must reach the instance that
     * is actually attached.
     */
    Fragment appointment_fragment;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visits_appointments);
        mActivity = this;
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(FontCache.getTypeFace("BarlowSemiBold.otf", mActivity));
        ImageView img_back = findViewById(R.id.img_back);

        // The back image uses onBackPressed, so it follows the same delegate rules as the system
        // back key.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Arguments are chosen in this order. If partner_name is present, the bundle holds
                // partner_name and qr_enabled, with qr_enabled defaulting to false. If
                // partner_name is absent and qr_enabled is true, the bundle holds only qr_enabled.
                // Otherwise no arguments are set, so the fragment sees null arguments.
                if (i == 0) {
                    appointment_fragment = new AppointmentListActivity();

                    if(getIntent().getStringExtra("partner_name") !=  null)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("partner_name", getIntent().getStringExtra("partner_name"));
                        bundle.putBoolean("qr_enabled",getIntent().getBooleanExtra("qr_enabled",false));
                        appointment_fragment.setArguments(bundle);
                    }
                    else if(getIntent().getBooleanExtra("qr_enabled",false))
                    {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("qr_enabled",getIntent().getBooleanExtra("qr_enabled",false));
                        appointment_fragment.setArguments(bundle);
                    }

                    return appointment_fragment;
                } else if (i == 1) {
                    return new VisitsActivity();
                } else {
                    // getCount returns 2, so the pager only asks for positions 0 and 1.
                    return null;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem returns the fragment already attached for this position
                // when there is one. Capturing it keeps appointment_fragment on the live page.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    appointment_fragment = (Fragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });


        // Swipes update the selected tab, and the tab listener below drives the pager the other
        // way. Tabs are added by hand, so their order must match the positions in getItem.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addTab(tabLayout.newTab().setText("Your Appointments"));
        tabLayout.addTab(tabLayout.newTab().setText("Your Visits"));
        // Must run after both addTab calls, because it styles only the tab views that exist at
        // that moment.
        ChangeTabFont(tabLayout, mActivity);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }



    /**
     * Assumes the TabLayout's child 0 is a strip holding one ViewGroup per tab. Every TextView
     * directly inside each tab view gets BarlowBold. The casts throw ClassCastException if the
     * hierarchy differs. The typeface is loaded with createFromAsset on each call instead of
     * through FontCache.
     */
    public void ChangeTabFont(TabLayout tabLayout, Context context){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "BarlowBold.otf");
        ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = viewGroup.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup tabViewChild = (ViewGroup) viewGroup.getChildAt(j);
            int tabChildsCount = tabViewChild.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChildChild = tabViewChild.getChildAt(i);
                if (tabViewChildChild instanceof TextView) {
                    ((TextView) tabViewChildChild).setTypeface(typeface);

                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, home or not, so the menu event is always treated as
        // handled.
        if(item.getItemId() == android.R.id.home){

            // Same branching as onBackPressed. When this is not the task root and mCallback is
            // null, nothing happens and the screen stays open.
            if(isTaskRoot()){
                AppointmentDelegate.getInstance(AppointmentDelegate.APP_NAME,
                        AppointmentDelegate.VERSION_CODE).showUserAppointmentsList(
                        mActivity,
                        AppointmentDelegate.mCallback, AppointmentDelegate.isQREnabled, AppointmentDelegate.isMultiDoctor);
            }
            else {
                if(AppointmentDelegate.mCallback != null){
                    AppointmentDelegate.mCallback.startHomeActivity(mActivity);
                    finish();
                }
            }
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the page-0 fragment receives forwarded results; the visits page gets none.
        if(appointment_fragment != null)
        {
            appointment_fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so this screen closes only through the delegate or
        // the finish in the else branch.
        if(isTaskRoot()){
            AppointmentDelegate.getInstance(AppointmentDelegate.APP_NAME,
                    AppointmentDelegate.VERSION_CODE).showUserAppointmentsList(
                    mActivity,
                    AppointmentDelegate.mCallback, AppointmentDelegate.isQREnabled,AppointmentDelegate.isMultiDoctor);
        }
        else {
            if(AppointmentDelegate.mCallback != null){
                AppointmentDelegate.mCallback.startHomeActivity(mActivity);
                finish();
            }
        }
    }

    @Override
    protected void onRestart() {
        // If either static delegate value is null, a fresh task is started at the HomeActivity
        // class in the package stored under Constants.PACKAGE. CLEAR_TASK together with NEW_TASK
        // removes the existing back stack.
        if(AppointmentDelegate.VERSION_CODE == null || AppointmentDelegate.APP_NAME == null){
            try {
                Intent intent = new Intent(AppointmentsVisitsParentFragment.this,
                        Class.forName(MyPrefs.getString(AppointmentsVisitsParentFragment.this, Constants.PACKAGE,"") +
                                ".HomeActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                // If that class cannot be found, the stack trace is printed and the whole process
                // exits.
                e.printStackTrace();
                System.exit(0);
            }
        }
        // Runs after any relaunch. This activity is not finished here.
        super.onRestart();
    }
}
