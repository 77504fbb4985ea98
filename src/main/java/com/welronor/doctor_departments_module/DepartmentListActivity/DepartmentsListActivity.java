/*
 * The activity is the view half of DepartmentListActivityPresenter. onCreate wires up the toolbar
 * and list and then asks the presenter to load, and the presenter reports back through the view
 * methods below: progress, the list, an empty state, an error or an expired login. When a
 * department is tapped, its doctors are written to the static DoctorsForDepartmentCache before
 * FragmentDoctors is added, because the fragment reads them from there. onStop is forwarded to the
 * presenter.
 */
package com.welronor.doctor_departments_module.DepartmentListActivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.doctor_departments_module.R;

import java.util.ArrayList;

/**
 * Lists the partner's departments with their doctors. "Find doctors" on a department opens
 * FragmentDoctors over the list, where a doctor is picked for the host's callback.
 */
public class DepartmentsListActivity extends AppCompatActivity implements DepartmentListActivityView {

    Activity mActivity;
    RecyclerView mRecyclerView;
    ProgressBar progressBar;
    TextView tv_empty_msg;
    DepartmentListActivityPresenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_departments_list);
        mActivity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle("Select Department");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerView.setHasFixedSize(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_empty_msg = (TextView) findViewById(R.id.tv_empty_msg);

        // This must come after the views are looked up, because loadDepartments may call back into
        // showProgress or showList, and those use the fields above.
        mPresenter = new DepartmentListActivityPresenter(this);
        mPresenter.loadDepartments();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // INVISIBLE keeps the bar's space in the layout, whereas GONE would release it.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the doctors of one department over the list, as "find doctors" in a row does.
     */
    @Override
    public void onDepartmentClicked(DepartmentDoctorResponse.DepartmentItem departmentItem) {
        // This must happen before the fragment is created, because FragmentDoctors reads the cache
        // in onCreateView. The new list replaces any earlier department's list, and a null list
        // makes the fragment show its empty message.
        DoctorsForDepartmentCache.putDoctors(departmentItem.getDoctorsList());
        Fragment fragmentDoctors = new FragmentDoctors();
        Bundle bundle = new Bundle();
        bundle.putString("DEPARTMENT_USERNAME", departmentItem.getDepartmentUsername());
        fragmentDoctors.setArguments(bundle);
        // add stacks the fragment over the list without a back-stack entry, so the back button
        // finishes the activity rather than only removing the fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.placeholder, fragmentDoctors).commit();
    }

    @Override
    public void showEmptyStateView() {
        tv_empty_msg.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        new AlertDialog.Builder(mActivity).setMessage(getString(R.string.SomethingWentWrong))
                .setPositiveButton("OK", null).create().show();
    }

    /**
     * The session has expired: the host decides how to sign in again.
     */
    @Override
    public void refreshLogin() {
        // mCallback is a static field the host may leave null; the screen closes either way.
        if (DoctorsDepartmentsDelegate.mCallback != null)
            DoctorsDepartmentsDelegate.mCallback.onAuthTokenExpiry("auth_token_refresh_required");
        finish();
    }

    @Override
    public void showList(ArrayList<DepartmentDoctorResponse.DepartmentItem> arrayListDepartmentItem) {
        if (arrayListDepartmentItem == null || arrayListDepartmentItem.isEmpty()) {
            showEmptyStateView();
            return;
        }
        // A null or empty list never reaches this line; each call sets a fresh adapter.
        mRecyclerView.setAdapter(new DepartmenstListAdapter(mActivity, arrayListDepartmentItem));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // This returns true for every item, so the event is consumed even when the item is not
        // home.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.onStop();
    }
}
