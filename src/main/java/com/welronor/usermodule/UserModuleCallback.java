/*
 * Declares three no-argument void actions for the host app to implement.
 */
package com.welronor.usermodule;

public interface UserModuleCallback {
    void registerUserForXmpp();
    void startHomeActivity();
    void enqueueXmppService();
}
