/*
 * Supplies the pages of a ViewPager, one per upcoming health activity, each showing its name,
 * date, time and an icon chosen by its type. Tapping a page opens the treatment module for
 * treatment items, or opens the appointments list otherwise. That list can lead on to the clinic
 * listing, a doctor booking, or back to the home screen.
 */
package com.welronor.drrajuvyas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welronor.appointment_module.AppointmentDelegate;
import com.welronor.appointment_module.AppointmentsListCallback;
import com.welronor.doctor_departments_module.DoctorClinicsCallback;
import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.drrajuvyas.health_activity.data.ActivityType;
import com.welronor.drrajuvyas.health_activity.data.HealthActivity;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.naviahelp.HelperFunctions;

import java.util.ArrayList;

public class ViewPagerHealthActivity extends PagerAdapter {

    LayoutInflater layoutInflater;
    /**
     * The list reference is stored as given, so getCount reflects later changes to it. The pager
     * only redraws after notifyDataSetChanged.
     */
    ArrayList<HealthActivity> arrayListActivities;
    Activity activity;

    public ViewPagerHealthActivity(Activity activity, ArrayList<HealthActivity> counts) {

        this.layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.arrayListActivities = counts;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return arrayListActivities.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key object, so identity
        // comparison is enough.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View convertView = layoutInflater.inflate(R.layout.item_upcoming_activity, container, false);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        ImageView img_activity_type = (ImageView) convertView.findViewById(R.id.img_activity_type);
        // Treatment items show their date text unchanged. Other items are reparsed with
        // HelperFunctions format 1 and reformatted with format 3.
        if (arrayListActivities.get(position).getType().equals(ActivityType.TREATMENT)) {
            // Only the treatment branch sets the circular background; other items keep the
            // layout's background.
            img_activity_type.setBackground(activity.getResources().getDrawable(R.drawable.bg_circle));
            img_activity_type.setImageResource(R.drawable.ic_pills2);
            tv_date.setText("" + arrayListActivities.get(position).getDate());
        } else {
            img_activity_type.setImageResource(R.drawable.ic_calendar7);
            long startDateLong = HelperFunctions.convertDateStringTolong(arrayListActivities.get(position).getDate(), 1);
            String startDate3 = HelperFunctions.convertLongToDate(startDateLong, 3);
            tv_date.setText(startDate3);
        }


        tv_name.setText("" + arrayListActivities.get(position).getName());
        tv_time.setText("" + arrayListActivities.get(position).getTime());

        // position is final and captured, so the click handler reads the item at this page's index
        // when the tap happens.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (arrayListActivities.get(position).getType().equals(ActivityType.TREATMENT)) {
                    TreatmentModuleDelegate.getInstance("LICENSE_KEY_PLACEHOLDER", "1").startTreatmentModule(activity,"5550100199");

                } else {
                    launchAppointmentsAndVisits();
                }
            }
        });
        // The page must be added to the container here; the pager does not add it.
        container.addView(convertView);
        return convertView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view returned by instantiateItem, which was its own key.
        container.removeView((View) object);
    }

    /**
     * Opens the user's appointments list with two follow-ups. Showing the department listing opens
     * the clinics listing, and choosing a clinic starts a booking for that department. Going home
     * starts HomeActivity from the context the callback supplies.
     */
    private void launchAppointmentsAndVisits() {
        AppointmentDelegate.getInstance("LICENSE_KEY_PLACEHOLDER", "1")
                .showUserAppointmentsList(activity, new AppointmentsListCallback() {
                    @Override
                    public void showDepartmentListing() {
                        DoctorsDepartmentsDelegate.getInstance("LICENSE_KEY_PLACEHOLDER", "1")
                                .showClinicsListing(activity, "5550100199", new DoctorClinicsCallback() {
                                    @Override
                                    public void onClinicSelected(String departmentId) {
                                        AppointmentDelegate.getInstance("LICENSE_KEY_PLACEHOLDER", "1")
                                                .initiateBookingForDoctor(activity, "Dr Alex Morgan", "5550100199", "", "", departmentId);
                                    }
                                });
                    }

                    @Override
                    public void startHomeActivity(Context mActivity) {
                        mActivity.startActivity(new Intent(mActivity, HomeActivity.class));
                    }
                }, false, false);
    }

}
