/*
 * Fetches the partner's department tree over HTTP and turns the JSON body into a
 * DepartmentDoctorResponse with Gson.
 */
package com.welronor.doctor_departments_module.DepartmentListActivity;

import com.google.gson.Gson;
import com.welronor.doctor_departments_module.DoctorsDepartmentsDelegate;
import com.telrerio.naviahelp.OkhttpClientManager;

import java.io.IOException;

public class DepartmentDoctorDataModel implements DepartmentModelContract {

    @Override
    public DepartmentDoctorResponse fetchDepartments() throws IOException {
        String portal_url = "https://healthportal.example/portal/";
        String location_url = portal_url.replace("/portal/","");
        // Stripping "/portal/" gives the host root, and the query adds the delegate's app name as
        // partner and fetch=TREE.
        String Base_url = location_url + "/client/partner/?";

         String url = Base_url + "partner=" + DoctorsDepartmentsDelegate.APP_NAME + "&fetch=TREE";
        String response = OkhttpClientManager.getInstance(DoctorsDepartmentsDelegate.APP_NAME, DoctorsDepartmentsDelegate.VERSION_CODE).getRequest(url);
        DepartmentDoctorResponse departmentDoctorResponse = null;
        // This sentinel body is not JSON, so instead of parsing it the method wraps it as the
        // result of an otherwise empty response, which the presenter turns into a login refresh.
        if(response.equals("auth_token_refresh_required")){
            departmentDoctorResponse = new DepartmentDoctorResponse();
            departmentDoctorResponse.setResult("auth_token_refresh_required");
            return departmentDoctorResponse;
        }
        Gson gson = new Gson();
        departmentDoctorResponse = gson.fromJson(response, DepartmentDoctorResponse.class);

        return departmentDoctorResponse;
    }
}
