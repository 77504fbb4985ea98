/*
 * Callback interface through which a JSONObject response is passed to a listener.
 */
package com.telrerio.modules.treatmentmodule.data.network;

import org.json.JSONObject;

public interface CallbackUrl {
    void onResponse(JSONObject jsonObject);
}
