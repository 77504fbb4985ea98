/*
 * Connects the doctors screen to RequestManager: it starts requests, gets their results through
 * the raw ResponseCallBack, and updates the view. The last loaded list is kept in mDoctorItems,
 * and search filters it locally without another request. Link requests go through a confirmation
 * dialog before confirmDoctorLink sends them.
 */
package com.welronor.doctor_departments_module.AllDoctors;

import com.welronor.doctor_departments_module.DepartmentListActivity.DoctorItem;

import java.util.ArrayList;

public class DoctorsActivityPresenter implements DoctorsPresenterContract,ResponseCallBack {

    DoctorsActivityView mView;
    RequestManager requestManager;
    /**
     * Null until the first load succeeds; onSuccess and onDoctorsGetSuccess both set it.
     */
    ArrayList<DoctorItem> mDoctorItems;

    public DoctorsActivityPresenter(DoctorsActivityView mView) {
        this.mView = mView;
        this.requestManager = RequestManager.getInstance();
    }

    @Override
    public void loadDoctors() {

        mView.showProgress();
        requestManager.getDoctors(this);

    }

    @Override
    public void onDoctorSearch(String query) {

        // A search made before any data has arrived is ignored.
        if (mDoctorItems == null)
            return;
        ArrayList<DoctorItem> filteredArrayList = new ArrayList<>();

        for(int count = 0; count < mDoctorItems.size(); count++){
            // Case-insensitive substring match on the name; for example, "sha" matches "Asha", and
            // an empty query matches every doctor.
            if(mDoctorItems.get(count).getmDoctorName().toLowerCase().contains(query.toLowerCase())){
                filteredArrayList.add(mDoctorItems.get(count));
            }
        }
        mView.showFilteredList(filteredArrayList);

    }

    @Override
    public void onDoctorsGetSuccess(ArrayList<DoctorItem> doctorItemArrayList) {
        mDoctorItems = doctorItemArrayList;
    }

    @Override
    public void onFailure() {
        mView.hideProgress();
        mView.showError();
    }

    @Override
    public void onSuccess(Object response) {

        // A list means the doctors were loaded; null means the link request succeeded
        if (response instanceof ArrayList){

            mDoctorItems = (ArrayList<DoctorItem>) response;
            // The view gets the same list instance that later searches filter.
            mView.showList(mDoctorItems);
            mView.hideProgress();

        }else if (response == null){

            mView.showDoctorLinkSuccess();

        }

    }

    @Override
    public void onFailure(Object object) {

        mView.hideProgress();
        mView.showError();
    }

    @Override
    public void onDoctorLinkButtonClicked(DoctorItem doctorItem) {
        mView.showDoctorLinkConfirmationDialog(doctorItem);
    }

    @Override
    public void confirmDoctorLink(DoctorItem doctorItem) {
        mView.showProgress();
        // The doctor's number identifies the doctor in the link request; the result comes back
        // later through onSuccess or onFailure.
        requestManager.linkWithDoctor(doctorItem.getmDoctorNumber(),this);
        mView.hideProgress();
    }
}
