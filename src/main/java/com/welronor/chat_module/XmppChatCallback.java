/*
 * Lets the host app supply the screen for picking a doctor for a new chat.
 */
package com.welronor.chat_module;

import android.content.Context;

public interface XmppChatCallback {
    void openDoctorListActivity(Context context);
}
