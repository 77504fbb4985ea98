/*
 * Constant tags naming the home, user profile and content fragments.
 */
package com.welronor.drrajuvyas;

public class FragmentConstants {

    public final static String HOMEFRAGMENT = "HOME_FRAGMENT";
    public final static String USERPROFILEFRAGMENT = "USERPROFILE_FRAGMENT";
    public final static String CONTENTFRAGMENT = "CONTENT_FRAGMENT";
}
