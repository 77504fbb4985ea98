/*
 * Categories that a health activity entry can carry, such as treatment or appointment.
 */
package com.welronor.drrajuvyas.health_activity.data;

public enum ActivityType {
    TREATMENT,
    VITAL_LOG,
    APPOINTMENT,
    DIET
}
