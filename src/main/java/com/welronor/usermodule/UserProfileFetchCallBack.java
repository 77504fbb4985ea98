package com.welronor.usermodule;

/**
 * Told by UserProfileApiCall when the profile of the account now in "phone_id" has been fetched
 * and stored.
 */
public interface UserProfileFetchCallBack {
    void onProfileFetchComplete();
}
