package com.telrerio.modules.reportmodule;

import android.support.v4.content.FileProvider;

/**
 * Empty subclass; all behaviour comes from FileProvider.
 */
public class TelrerioFileProvider extends FileProvider {

    /*
     * The modules build the authority "com.telrerio.modules.provider." + their delegate's APP_NAME,
     * and the host passes different app names. Support 28's FileProvider finds its paths by the one
     * authority it is declared with (a ";"-joined list matches none), so each further name is
     * declared with its own subclass.
     */
    public static class DrSampleClinic extends TelrerioFileProvider {
    }

    public static class LicenseKeyPlaceholder extends TelrerioFileProvider {
    }
}
