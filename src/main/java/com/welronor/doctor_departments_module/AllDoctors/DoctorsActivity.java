/*
 * Screen that lists doctors, filters them by name as the user types, and asks for confirmation
 * before linking the user with a chosen doctor. It creates a DoctorsActivityPresenter with itself
 * as the view; the presenter starts the load and answers through the DoctorsActivityView methods,
 * and each list is shown by installing a fresh AllDoctorsAdapter. Typed text goes from the
 * EditText's TextWatcher to the presenter's onDoctorSearch. A successful link opens
 * DoctorListActivity in chat mode.
 */
package com.welronor.doctor_departments_module.AllDoctors;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import com.welronor.doctor_departments_module.DepartmentListActivity.DoctorItem;
import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.doctor_departments_module.LinkedDoctorsList.DoctorListActivity;
import com.welronor.doctor_departments_module.R;
import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.MyPrefs;

import java.util.ArrayList;

public class DoctorsActivity extends AppCompatActivity implements DoctorsActivityView,
        SearchView.OnQueryTextListener,TextWatcher {

    Activity mActivity;
    ProgressBar progressBar;
    DoctorsActivityPresenter mPresenter;
    RecyclerView mRecyclerView;
    EditText mSearchView;
    View layout_no_internet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_doctors);
        mActivity = this;
        // Runs before the presenter exists so that mRecyclerView is ready when a list arrives.
        setUpToolbarAndRecyclerView();

        progressBar = findViewById(R.id.progressBar);
        mPresenter = new DoctorsActivityPresenter(this);
        mSearchView = findViewById(R.id.searchView);
        mSearchView.addTextChangedListener(this);
        // Called last because loadDoctors immediately calls showProgress, which needs progressBar
        // from above.
        mPresenter.loadDoctors();
    }

    void setUpToolbarAndRecyclerView(){
        Toolbar mToolbar = findViewById(R.id.app_bar);
        mToolbar.setTitle("Link with Doctor");
        setSupportActionBar(mToolbar);
        // Enables the Up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mRecyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

    }

    @Override
    public void getDoctors() {
        mPresenter.loadDoctors();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(ProgressBar.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(ProgressBar.GONE);
    }

    @Override
    public void showList(ArrayList<DoctorItem> arrayList) {

        // Each new list replaces the previous adapter; the adapter gets the same presenter so row
        // taps reach it.
        AllDoctorsAdapter adapter = new AllDoctorsAdapter(mActivity,arrayList,mRecyclerView,mPresenter);
        mRecyclerView.setAdapter(adapter);
    }
    @Override
    public void showNoInternetLayout() {
        layout_no_internet.setVisibility(View.VISIBLE);
    }
    @Override
    public void showError() {

        // The toast needs a context, so it is shown only when mActivity is set.
        if (mActivity!=null){

            Toast.makeText(mActivity, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showFilteredList(ArrayList<DoctorItem> filteredArrayList) {

        AllDoctorsAdapter adapter = new AllDoctorsAdapter(mActivity,filteredArrayList,mRecyclerView,mPresenter);
        mRecyclerView.setAdapter(adapter);

    }

    @Override
    public void search(String query) {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            finish();

        }
        // Returning true for every item marks all menu selections as handled, not only Up.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A submitted query follows the same presenter filtering path as typed text.
        mPresenter.onDoctorSearch(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the list is filtered again on each keystroke; clearing the
        // field gives an empty query, which matches every name and brings back the full list.
        mPresenter.onDoctorSearch(s.toString());
    }

    @Override
    public void showDoctorLinkConfirmationDialog(final DoctorItem doctorItem) {
        // The positive button passes this same doctor to confirmDoctorLink; the negative button
        // has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.message_doctor_link))
                .setMessage(getString(R.string.message_link_confirm)+" "+doctorItem.getmDoctorName()+" ?")
                .setPositiveButton(getString(R.string.text_link), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mPresenter.confirmDoctorLink(doctorItem);
                    }
                })
                .setNegativeButton("NO", null)
                .create().show();
    }

    /**
     * isDestroyed needs API 17, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void showDoctorLinkSuccess() {

        // The result arrives asynchronously on the main thread, possibly after the screen has been
        // destroyed; in that case no activity is started.
        if (!mActivity.isDestroyed()){

            Intent intent = new Intent(mActivity, DoctorListActivity.class);
            // Tells DoctorListActivity which action to take for a doctor, here "CHAT".
            intent.putExtra("ACTION_FOR_DOCTOR","CHAT");
            startActivity(intent);

        }

    }

    @Override
    protected void onRestart() {
        // Module state was lost (e.g. process restart): go back to the host app's home screen
        if (DoctorsDepartmentsDelegate.VERSION_CODE == null || DoctorsDepartmentsDelegate.APP_NAME == null) {
            try {
                // The host's home class name is the stored package plus ".HomeActivity"; for
                // example, a stored "com.example.app" gives "com.example.app.HomeActivity".
                Intent i = new Intent(DoctorsActivity.this, Class.forName(MyPrefs.getString(DoctorsActivity.this,Constants.PACKAGE,"") + ".HomeActivity"));
                // CLEAR_TASK together with NEW_TASK empties the current task, so this screen is
                // not left under the home screen.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // If that class cannot be found, the process exits instead of continuing without
                // module state.
                System.exit(0);
            }
        }
        super.onRestart();
    }
}
