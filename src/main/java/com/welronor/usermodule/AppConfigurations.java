/*
 * Holds the doctor number, website and hospital name as global static strings, which stay empty
 * until setConfigurations copies them from a map.
 */
package com.welronor.usermodule;

import java.util.HashMap;

public class AppConfigurations {

    public static String DOCTOR_NUMBER = "";
    public static String WEBSITE = "";
    public static String HOSPITAL_NAME = "";



    /**
     * A key missing from the map sets its field to null, not back to empty. A value that isn't a
     * String throws ClassCastException.
     */
    public static void setConfigurations(HashMap configMap){

        DOCTOR_NUMBER = (String) configMap.get("doctor_number");
        WEBSITE = (String) configMap.get("website");
        HOSPITAL_NAME = (String) configMap.get("hospital_name");
    }
}
