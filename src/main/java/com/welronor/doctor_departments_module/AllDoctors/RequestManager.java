/*
 * Performs the two network calls behind the doctors screen, fetching the partner's doctor tree and
 * posting a doctor–patient link, and reports each outcome through a ResponseCallBack. Each request
 * runs the blocking HTTP call from OkhttpClientManager on an RxJava io thread and delivers the
 * reply on the Android main thread, so callbacks can update views directly. The fetch flattens
 * either a department tree or a flat doctor list into DoctorItem objects. The link reports success
 * with a null payload, which is how the presenter tells the two results apart. One shared instance
 * is created lazily.
 */
package com.welronor.doctor_departments_module.AllDoctors;

import com.google.gson.Gson;
import com.welronor.doctor_departments_module.DepartmentListActivity.DepartmentDoctorResponse;
import com.welronor.doctor_departments_module.DepartmentListActivity.DoctorItem;
import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.welronor.doctor_departments_module.DoctorsListActivity.DepartmentLessDoctorsResponse;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
    private static RequestManager requestManager;

    /**
     * Creates the shared instance on first use; the second null check inside the lock stops two
     * threads that both saw null from creating two instances.
     */
    public static RequestManager getInstance() {
        if (requestManager == null) {
            synchronized (RequestManager.class) {
                if (requestManager == null) {
                    requestManager = new RequestManager();
                }
            }
        }
        return requestManager;
    }

    public void getDoctors(final ResponseCallBack responseCallBack) {
        // The URL is rebuilt on every call from the current APP_NAME.
        final String url = "https://health-service.example/client/partner/?partner=" + DoctorsDepartmentsDelegate.APP_NAME + "&fetch=TREE";
        // defer holds back the HTTP call until subscription, so it runs on the io scheduler chosen
        // below rather than on the caller's thread.
        Observable.defer(new Callable<ObservableSource<String>>() {

            @Override
            public ObservableSource<String> call() throws Exception {

                // getRequest blocks and returns the body as a String; an exception it throws ends
                // up in onError.
                return Observable.just(OkhttpClientManager.getInstance(DoctorsDepartmentsDelegate.APP_NAME, DoctorsDepartmentsDelegate.VERSION_CODE).getRequest(url));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String response) {
                        // A body that does not parse as a JSON object is reported as a failure
                        // with the parser's message.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            onGetDoctorsJsonResponse(jsonObject, responseCallBack);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            responseCallBack.onFailure(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and call errors reach the caller as failures carrying the
                        // throwable's message.
                        responseCallBack.onFailure(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void onGetDoctorsJsonResponse(JSONObject jsonObject, ResponseCallBack responseCallBack) {

        // Every success path passes this list, which may be empty.
        ArrayList<DoctorItem> doctorItems = new ArrayList<>();
        if (jsonObject != null) {
            Gson gson = new Gson();
            DepartmentDoctorResponse response = gson.fromJson(jsonObject.toString(), DepartmentDoctorResponse.class);

            if (response != null) {
                // An empty tree list is not an error: it yields success with an empty list, in the
                // else branch below.
                if (!response.getAccountTreeList().isEmpty()) {

                    // Only the first account tree is read.
                    DepartmentDoctorResponse.AccountTree tree = response.getAccountTreeList().get(0);
                    if (tree.getDepartments() != null) {
                        // Doctors from all departments are joined in department order; a doctor
                        // listed under two departments appears twice.
                        for (DepartmentDoctorResponse.DepartmentItem department : tree.getDepartments()) {

                            for (DepartmentDoctorResponse.DepartmentDoctorItem doctorItem : department.getDoctorsList()) {
                                DoctorItem doctor = new DoctorItem();
                                doctor.setmDoctorName(doctorItem.getName());
                                doctor.setmDoctorNumber(doctorItem.getPhone());
                                doctor.setmDoctorSpecialization(doctorItem.getSpecialization());
                                doctor.setmLast_chatted_on("GET LAST CHATTED ON");
                                doctorItems.add(doctor);
                            }
                        }
                        responseCallBack.onSuccess(doctorItems);
                    } else {
                        // No departments: parse the response as a flat doctor list
                        DepartmentLessDoctorsResponse lessDoctorsResponse = new Gson().fromJson(jsonObject.toString(), DepartmentLessDoctorsResponse.class);
                        if (lessDoctorsResponse != null) {
                            // Only a result of "SUCCESS" is accepted; any other value is reported
                            // as "FAILURE FROM SERVER".
                            if (lessDoctorsResponse.getResult().equals("SUCCESS")) {

                                // As in the tree case, only the first account tree is used.
                                DepartmentLessDoctorsResponse.AccountTree accountTree = lessDoctorsResponse.getAccountTree().get(0);
                                for (DepartmentLessDoctorsResponse.Doctor doctorItem : accountTree.getDoctors()) {
                                    DoctorItem doctor = new DoctorItem();
                                    doctor.setmDoctorName(doctorItem.getName());
                                    doctor.setmDoctorNumber(doctorItem.getPhone());
                                    doctor.setmDoctorSpecialization(doctorItem.getSpecialization());
                                    doctor.setmLast_chatted_on("GET LAST CHATTED ON");
                                    doctorItems.add(doctor);
                                }

                                responseCallBack.onSuccess(doctorItems);
                            }else {
                                responseCallBack.onFailure("FAILURE FROM SERVER");
                            }

                        }else {
                            responseCallBack.onFailure("NULL RESPONSE");
                        }

                    }
                } else {
                    responseCallBack.onSuccess(doctorItems);
                }

            }
        }else {
            responseCallBack.onFailure("NULL RESPONSE");
        }

    }

    public void linkWithDoctor(final String doctorNumber, final ResponseCallBack responseCallBack) {

        MyPrefs.getString(MyApplication.getContext(), "auth_token", "");
        // The patient is identified by the stored "phone_id", which is an empty string if it is
        // unset.
        String patientId = MyPrefs.getString(MyApplication.getContext(), "phone_id", "");
        // Request body has the form {"doctor": doctorNumber, "patient": patientId}.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doctor", doctorNumber);
            jsonObject.put("patient", patientId);

        } catch (JSONException e) {

        }
        Observable.defer(new Callable<ObservableSource<String>>() {
            @Override
            public ObservableSource<String> call() throws Exception {

                return Observable.just(OkhttpClientManager.getInstance(DoctorsDepartmentsDelegate.APP_NAME, DoctorsDepartmentsDelegate.VERSION_CODE)
                        .postRequest("https://health-service.example/telrerio/interlinking/", jsonObject.toString()));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // If "result" is missing, get throws JSONException, which the catch
                            // below reports as a failure.
                            if (jsonObject.get("result").equals("SUCCESS")){
                                // A null success payload tells the presenter that the link
                                // succeeded, as opposed to a loaded list.
                                responseCallBack.onSuccess(null);
                            }else {
                                // The server's error_reason value is passed on as the failure; if
                                // it is missing, get throws and the catch reports the failure
                                // instead.
                                responseCallBack.onFailure(jsonObject.get("error_reason"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            responseCallBack.onFailure(e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        responseCallBack.onFailure(e.getLocalizedMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }
}
