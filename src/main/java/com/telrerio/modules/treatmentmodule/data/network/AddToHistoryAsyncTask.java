package com.telrerio.modules.treatmentmodule.data.network;

import android.os.AsyncTask;
import android.util.Log;

import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.naviahelp.OkhttpClientManager;

/**
 * Tells the server that a treatment is done (moved to history). The reply is only logged.
 */
public class AddToHistoryAsyncTask extends AsyncTask<String, Integer, String> {

    private String nameValuePairs;
    private String url;

    public AddToHistoryAsyncTask(String nameValuePairs, String url) {
        this.nameValuePairs = nameValuePairs;
        this.url = url;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return OkhttpClientManager.getInstance(TreatmentModuleDelegate.APP_NAME, TreatmentModuleDelegate.VERSION_CODE)
                    .postRequest(url, nameValuePairs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Log.d("AddToHistoryAsyncTask", "" + result);
    }
}
