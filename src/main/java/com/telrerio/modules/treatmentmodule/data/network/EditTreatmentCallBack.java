/*
 * Callback interface with one no-argument method, onTreatmentEditClicked, for listeners to
 * implement.
 */
package com.telrerio.modules.treatmentmodule.data.network;

public interface EditTreatmentCallBack {
    void onTreatmentEditClicked();
}
