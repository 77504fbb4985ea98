/*
 * A launcher screen for the report module that shows its layout and, on restart, checks
 * ReportDelegate's static app name and version. If either is null, it starts the host's
 * HomeActivity in a fresh task, finding the class by reflection from a stored package name.
 */
package com.telrerio.modules.reportmodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telrerio.naviahelp.Constants;
import com.telrerio.naviahelp.MyPrefs;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }


    @Override
    protected void onRestart() {
        if (ReportDelegate.APP_NAME == null || ReportDelegate.APP_VERSION == null) {
            Intent intent = null;
            try {
                // The class name is the package saved in MyPrefs under Constants.PACKAGE plus
                // ".HomeActivity"; if no such class loads, the process exits instead of running on
                // without the delegate's values.
                intent = new Intent(this, Class.forName(MyPrefs.getString(this, Constants.PACKAGE, "") + ".HomeActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                System.exit(0);
            }
        }
        super.onRestart();
    }


}
