/*
 * Fixed identity values for this build: app name, version code, clinic name, website and medical
 * director contact; HOSPITAL_NAME alone is reassignable.
 */
package com.welronor.drrajuvyas;

public class AppConstants {
    public final static String APP_NAME="DrAlexSample";
    public final static String VERSION_CODE="1";
    public static String HOSPITAL_NAME="Dr Alex Sample Clinic";
    public final static String WEBSITE_URL = "";
    public final static String MEDICAL_DIRECTOR_PHONE_NUMBER = "5550100123";
    public final static String MEDICAL_DIRECTOR_NAME = "Dr Alex Sample";

}
