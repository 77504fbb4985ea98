package com.telrerio.modules.reportmodule;

import android.support.v4.content.FileProvider;

/**
 * Empty subclass; all behaviour comes from FileProvider.
 */
public class TelrerioFileProvider extends FileProvider {

}
