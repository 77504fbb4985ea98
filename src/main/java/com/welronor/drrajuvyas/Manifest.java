/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.welronor.drrajuvyas;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welronor.drrajuvyas.permission.C2D_MESSAGE";
    }
}
