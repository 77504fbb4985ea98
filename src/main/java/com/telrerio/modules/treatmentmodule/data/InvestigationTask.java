package com.telrerio.modules.treatmentmodule.data;

/**
 * One prescribed investigation (a pathology or radiology test) of a treatment.
 */
public class InvestigationTask {

    private int id;
    private String title;
    private String type;
    private String url_upload;
    private long date;
    private String treatment_name;

    public InvestigationTask() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * "Pathology test" or "Radiology test".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl_upload(String url_upload) {
        this.url_upload = url_upload;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setTreatment_name(String treatment_name) {
        this.treatment_name = treatment_name;
    }
}
