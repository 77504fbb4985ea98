/*
 * Public, non-final key string for the stored Firebase token preference.
 */
package com.welronor.drrajuvyas;

public class FirebaseConstants {
    public static String PREF_FIREBASE_TOKEN="FIREBASE_TOKEN";
}
