/*
 * Bundle key strings; each constant's value equals its own name, so every key is distinct.
 */
package com.telrerio.modules.treatmentmodule;

public class TreatmentBundleConstants {

    public static final String TREATMENT_MAPPER_STRING = "TREATMENT_MAPPER_STRING";
    public static final String TREATMENT_NAME = "TREATMENT_NAME";
    public static final String TREATMENT_DATE = "TREATMENT_DATE";
}
