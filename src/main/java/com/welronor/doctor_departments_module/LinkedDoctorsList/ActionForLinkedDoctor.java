/*
 * Names the two actions a linked doctor's list can offer: chat or appointment booking.
 */
package com.welronor.doctor_departments_module.LinkedDoctorsList;

public enum ActionForLinkedDoctor {
    CHAT, APPOINTMENT
}
