package com.telrerio.naviahelp;

/**
 * Values shared by the app and its modules.
 */
public class Constants {
    /** Pref key under which the host app stores its package; modules restart PACKAGE + ".HomeActivity". */
    public static final String PACKAGE = "PACKAGE";
    /** Sent as the x-debug header. */
    public static final boolean DEBUG_STATUS = false;
    /** The user's subscription from the login response; "FREE" limits care treatments to one. */
    public static String USER_PACK = "FREE";
    /** True while the chat screen is in the foreground. */
    public static boolean isChatActivityRunning = false;
    /** Dose times, "HH:mm", for a medicine taken four times a day (as OnDayReceiver uses). */
    public static final String[] FourTimesADay = {"07:00", "12:00", "17:00", "22:00"};
    /** Dose times, "HH:mm", for a medicine taken five times a day. */
    public static final String[] FiveTimesADay = {"07:00", "10:00", "13:00", "17:00", "22:00"};
}
