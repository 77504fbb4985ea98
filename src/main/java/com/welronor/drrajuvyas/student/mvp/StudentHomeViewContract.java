/*
 * Callbacks through which a presenter hands the student home screen its parsed content lists,
 * errors, the tagging outcome and a session-expiry signal.
 */
package com.welronor.drrajuvyas.student.mvp;

import com.welronor.drrajuvyas.student.Response;

import java.util.List;

public interface StudentHomeViewContract {


    void inflateVideos(List<Response.Content> contentList);

    void inflateContent(List<Response.Content> tips);
    void inflateTips(List<Response.Content> tips);

    void showError(String string);

    void onMetaApiSuccess(boolean isSuccess, String message);

    void expireSession();
}
