/*
 * Holds one linked family member's name, gender, date of birth, device id and user id as plain
 * strings.
 */
package com.welronor.usermodule;

/**
 * One linked member of the main account, as listed by get_user_profile's linked_members.
 */
public class FamilyMemberItem {

    private String name;
    private String gender;
    private String dob;
    /**
     * Has a setter but no getter, so code outside this class cannot read it back.
     */
    private String deviceId;
    private String userId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
