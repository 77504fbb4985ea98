/*
 * Fetches the Student-tagged content and registers the current user under the Student tag. Each
 * method makes one HTTP call through the shared client manager and returns the server's reply
 * synchronously.
 */
package com.welronor.drrajuvyas.student.mvp;

import com.google.gson.Gson;
import com.telrerio.naviahelp.MyApplication;
import com.welronor.drrajuvyas.student.Response;
import com.telrerio.naviahelp.MyPrefs;
import com.telrerio.naviahelp.OkhttpClientManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentHomeModel{


    public Response fetchStudentContent() throws IOException {
        String response = OkhttpClientManager.getInstance("ExampleClinic", "1").getRequest("https://health-api.example/content/"+"?partner=ExampleClinic&tag=Student&filterby=user");
        Response response1;
        // When a token refresh is needed, the client returns this exact marker string instead of
        // JSON. Wrapping it in a Response means callers see the marker through the same result
        // field as a parsed reply.
        if (response.equals("auth_token_refresh_required")){
            response1 = new Response();
            response1.setResult("auth_token_refresh_required");
        }else
            response1 = new Gson().fromJson(response, Response.class);


        return  response1;

    }

    public String createStudentTag() throws IOException, JSONException {
        List<String> tags = new ArrayList<>();
        tags.add("Student");
        JSONObject jsonObject = new JSONObject();
        // The user is the stored phone_id, and an empty string is sent if none is stored.
        jsonObject.put("for_number", MyPrefs.getString(MyApplication.getContext(),"phone_id", ""));
        jsonObject.put("doctor_number", "5550100000");
        jsonObject.put("tags", new JSONArray(tags));
        return OkhttpClientManager.getInstance("ExampleClinic", "1").postRequest("https://health-api.example/app/tags", jsonObject.toString());
    }

}
