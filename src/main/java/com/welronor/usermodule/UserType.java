package com.welronor.usermodule;

/**
 * Enum to maintain types of users in the system
 */

public enum UserType {
    /**
     * The only two kinds of user this module distinguishes.
     */
    STUDENT,
    PATIENT
}
