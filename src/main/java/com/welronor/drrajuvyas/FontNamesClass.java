/*
 * Asset file names for the three SourceSansPro weights, as passed to FontCache.
 */
package com.welronor.drrajuvyas;

public class FontNamesClass {
    final public static String fontRegular = "SourceSansPro_Regular.otf";
    final public static String fontSemibold = "SourceSansPro_Semibold.otf";
    final public static String fontBold = "SourceSansPro_Bold.otf";

}
