/*
 * Blocking network layer for the appointment module. Each method builds an endpoint URL from a
 * fixed base, sends it through the shared OkhttpClientManager instance for
 * AppointmentDelegate.APP_NAME and VERSION_CODE, and turns the reply body into a response object.
 * Slot lookups parse the JSON by hand into a date-to-timings map. The appointment, cancel and
 * queue calls map the body with Gson, except that a body equal to "auth_token_refresh_required"
 * becomes an object carrying just that result. Presenters call these methods inside io-scheduler
 * work, because each one waits on the network.
 */
package com.welronor.appointment_module;

import android.util.Log;

import com.google.gson.Gson;
import com.telrerio.naviahelp.HelperFunctions;
import com.telrerio.naviahelp.MyApplication;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentModelClass implements AppointmentModelContract {

    AppointmentReviewPresenterContract mPresenter;
    AppointmentBookPresenterContract mAppointmentSlotsPresenter;
    public AppointmentModelClass(){

    }
    /**
     * The review-presenter constructor stores its argument in mPresenter, whatever the parameter
     * is called. The book-presenter constructor fills mAppointmentSlotsPresenter instead, so at
     * most one presenter field is set per instance.
     */
    public AppointmentModelClass(AppointmentReviewPresenterContract mAppointmentSlotsPresenter) {
        this.mPresenter = mAppointmentSlotsPresenter;
    }

    public AppointmentModelClass(AppointmentBookPresenter appointmentBookPresenter) {
        this.mAppointmentSlotsPresenter = appointmentBookPresenter;
    }

    @Override
    public JSONObject book(String url, JSONObject jsonObject) throws JSONException {
        OkhttpClientManager manager = OkhttpClientManager.getInstance(AppointmentDelegate.APP_NAME,AppointmentDelegate.VERSION_CODE);
        String response = null;
        try {
            response = manager.postRequest(url,jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new JSONObject(response);
    }

    @Override
    public AppointmentSlotFetchResponse getSlotsForClinics(String current_year, String current_month, String current_date, String doctor_id, String department_username, String clinic_id) throws IOException {
        String API_URL = "https://booking.example/api/".replace("/api/", "");
        API_URL = API_URL + "/appointment/timing";
        String final_url=API_URL;
        HashMap<String ,ArrayList<String>> hashMap = new HashMap<>();
        AppointmentSlotFetchResponse response = new AppointmentSlotFetchResponse();
        // The month goes through Integer.parseInt, so "03" is sent as "3". A non-numeric month
        // throws NumberFormatException here, before any request is made.
        HttpUrl url = HttpUrl.parse(final_url)
                .newBuilder()
                .addQueryParameter("for_doctor",doctor_id)
                .addQueryParameter("year",current_year)
                .addQueryParameter("month",""+Integer.parseInt(current_month))
                .addQueryParameter("filter","month")
                .addQueryParameter("hospital",AppointmentDelegate.APP_NAME)
                .addQueryParameter("department_username",department_username)
                .addQueryParameter("doc_name","")
                .addQueryParameter("clinic_id",clinic_id)
                .build();
        OkhttpClientManager manager = OkhttpClientManager.getInstance(AppointmentDelegate.APP_NAME,AppointmentDelegate.VERSION_CODE);
        // This call sits outside the try, so an IOException from the request reaches the caller
        // rather than becoming an unsuccessful response.
        String jsonResponse = manager.getRequest(url.toString());
        try {
            // total response handling from here
            JSONObject object = new JSONObject(jsonResponse);
            if (object.getString("result").equals("SUCCESS")){
                JSONObject available = object.getJSONObject("available");
                // Each key of "available" is a yyyy-MM-dd date whose value is an array of timing
                // strings. The key is reformatted through HelperFunctions and becomes the map key,
                // so two dates that format to the same string keep only the last one put.
                Iterator<String> iterator = available.keys();
                while (iterator.hasNext()){
                    String date = iterator.next();
                    JSONArray timings = available.getJSONArray(date);
                    // The formatter uses the default locale and time zone. A key that does not
                    // parse throws ParseException, which the catch below turns into an
                    // unsuccessful response.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date_format = simpleDateFormat.parse(date);
                    String final_date = HelperFunctions.convertLongToDate(date_format.getTime(), 3);
                    ArrayList<String> listOfTimings = new ArrayList<>();
                    for (int i=0;i<timings.length();i++){
                        listOfTimings.add(timings.getString(i));
                    }
                    hashMap.put(final_date,listOfTimings);
                }
                response.setSuccessful(true);
                response.setHashmap(hashMap);
                return response;

            }
            else if (object.getString("result").equals("FAILURE")){
                // A FAILURE reply carries the server's error_reason. A FAILURE without that key
                // throws and lands in the catch, which records no reason.
                response.setSuccessful(false);
                response.setError_reason(object.getString("error_reason"));
                return response;
            }
        }
        catch (Exception e){
            // Any exception while parsing, including a missing key, gives an unsuccessful response
            // with no reason and no map.
            response.setSuccessful(false);
            return response;

        }


        // This line is reached only when result is neither SUCCESS nor FAILURE. The response keeps
        // its defaults: unsuccessful, with no map.
        return response;
    }

    @Override
    public AppointmentSlotFetchResponse getSlotsForDoctor(String current_year, String current_month, String current_date, String doctor_id, String department_username)throws IOException {
        String API_URL = "https://booking.example/api/".replace("/api/", "");
        API_URL = API_URL + "/appointment/timing";
        String final_url=API_URL;
        HashMap<String ,ArrayList<String>> hashMap = new HashMap<>();
        AppointmentSlotFetchResponse response = new AppointmentSlotFetchResponse();
        HttpUrl url = HttpUrl.parse(final_url)
                .newBuilder()
                .addQueryParameter("for_doctor",doctor_id)
                .addQueryParameter("year",current_year)
                .addQueryParameter("month",""+Integer.parseInt(current_month))
                .addQueryParameter("filter","month")
                .addQueryParameter("hospital",AppointmentDelegate.APP_NAME)
                .addQueryParameter("department_username",department_username)
                .addQueryParameter("doc_name","")
                .build();
        OkhttpClientManager manager = OkhttpClientManager.getInstance(AppointmentDelegate.APP_NAME,AppointmentDelegate.VERSION_CODE);
        String jsonResponse = manager.getRequest(url.toString());
        try {
            // total response handling from here
            JSONObject object = new JSONObject(jsonResponse);
            if (object.getString("result").equals("SUCCESS")){
                JSONObject available = object.getJSONObject("available");
                Iterator<String> iterator = available.keys();
                while (iterator.hasNext()){
                    String date = iterator.next();
                    JSONArray timings = available.getJSONArray(date);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date_format = simpleDateFormat.parse(date);
                    String final_date = HelperFunctions.convertLongToDate(date_format.getTime(), 3);
                    ArrayList<String> listOfTimings = new ArrayList<>();
                    for (int i=0;i<timings.length();i++){
                        listOfTimings.add(timings.getString(i));
                    }
                    hashMap.put(final_date,listOfTimings);
                }
                response.setSuccessful(true);
                response.setHashmap(hashMap);
                return response;

            }
            else if (object.getString("result").equals("FAILURE")){
                response.setSuccessful(false);
                response.setError_reason(object.getString("error_reason"));
                return response;
            }
        }
        catch (Exception e){
            response.setSuccessful(false);
            return response;

        }


        return response;
    }

    @Override
    public AppointmentFetchResponse getAppointments(String phone_id)throws IOException {
        String API_URL = "https://booking.example/api/".replace("/api/", "");
        API_URL = API_URL + "/appointment/booking";

        // The patient query value is read from stored preferences under "phone_id", with an empty
        // string as the default.
        HttpUrl url = HttpUrl.parse(API_URL)
                .newBuilder()

                .addQueryParameter("origin","patient")
                .addQueryParameter("filter","false")
                .addQueryParameter("paginate","false")
                .addQueryParameter("patient",MyPrefs.getString(MyApplication.getContext(),"phone_id",""))
                .build();


        String final_url = url.toString();
        OkhttpClientManager manager = OkhttpClientManager.getInstance(AppointmentDelegate.APP_NAME,AppointmentDelegate.VERSION_CODE);
        String response = manager.getRequest(final_url);
        // The raw body is compared with the sentinel before parsing, so that case needs no JSON.
        // Any other body is mapped by Gson into AppointmentFetchResponse.
        if (response.equals("auth_token_refresh_required")){

            AppointmentFetchResponse response1 = new AppointmentFetchResponse();
            response1.setResult("auth_token_refresh_required");

            return response1;
        }
        else {
            Gson gson = new Gson();
            AppointmentFetchResponse response1 = gson.fromJson(response, AppointmentFetchResponse.class);
            return response1;
        }


    }

    @Override
    public Response cancelAppointment(String appointment_id) throws IOException {


        String API_URL = "https://booking.example/api/".replace("/api/", "");
        API_URL = API_URL + "/appointment/booking";
        String final_url = API_URL;
        // The cancel sends {"appointment_id": id} as the body of a DELETE to the same booking
        // endpoint that getAppointments queries.
        JSONObject object = new JSONObject();
        try{
            object.put("appointment_id",appointment_id);
        }catch (Exception e){
            e.printStackTrace();

        }
        Log.d("test",object.toString());
        OkhttpClientManager manager = OkhttpClientManager.getInstance(AppointmentDelegate.APP_NAME,AppointmentDelegate.VERSION_CODE);
        String response = manager.deleteRequest(final_url, object.toString());
        Log.d("test",response);
        // Same sentinel check as getAppointments, so the presenter gets the refresh result without
        // a JSON body.
        if (response.equals("auth_token_refresh_required")){
            Response response1 = new Response();
            response1.setResult("auth_token_refresh_required");

            return response1;
        }
        else {
            Gson gson = new Gson();
            Response response1 = gson.fromJson(response, Response.class);
            return response1;
        }
    }

    @Override
    public QueueResponse getQueue(String appointment_id)throws IOException {

        String API_URL = "https://booking.example/api/".replace("/api/", "");
        API_URL = API_URL + "/appointment/queue";
        final String final_url = API_URL;

        // The appointment id is sent under the key "app_id" in a POST body to the
        // "/appointment/queue" endpoint.
        JSONObject object = new JSONObject();

        try {
            object.put("app_id",appointment_id);
        }catch (Exception ignored){

        }


        OkhttpClientManager manager = OkhttpClientManager.getInstance(AppointmentDelegate.APP_NAME,AppointmentDelegate.VERSION_CODE);
        String response = manager.postRequest(final_url, object.toString());
        Log.d("message",response);
        // Same sentinel handling as the other Gson-based calls.
        if (response.equals("auth_token_refresh_required")){
            QueueResponse response1 = new QueueResponse();
            response1.setResult("auth_token_refresh_required");

            return response1;
        }
        else {
            Gson gson = new Gson();
            QueueResponse response1 = gson.fromJson(response, QueueResponse.class);
            return response1;
        }

    }
}
