package com.welronor.body_vital_module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telrerio.naviahelp.MyPrefs;

/**
 * Start screen of the body vitals module: lists the single parameters and the lab panels. A
 * parameter opens its trend chart (ParameterFragment); a panel is saved under "parameter" in prefs
 * and opens the list of its sub-parameters (MeasurementSubParameters). Both go into R.id.placeholder
 * on the back stack, and the list is hidden while one of them is shown.
 */
public class MeasurementParameters extends AppCompatActivity {

    static final String[] PARAMETERS = {"Height", "Weight", "BMI", "Blood Pressure", "Heart Rate",
            "Blood Glucose", "Blood Glucose (Fasting)", "Hba1c", "Haemoglobin", "LDL Cholesterol",
            "HDL Cholesterol", "Total Cholesterol", "Triglycerides", "Temperature", "Respiratory Rate"};
    static final String[] PANELS = {"Blood Cell count", "Liver Panel", "Serum Electrolytes", "Vitamin Panel",
            "Renal Panel"};

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_parameters);
        setTitle("Body Vitals");
        final String[] items = new String[PARAMETERS.length + PANELS.length];
        System.arraycopy(PARAMETERS, 0, items, 0, PARAMETERS.length);
        System.arraycopy(PANELS, 0, items, PARAMETERS.length, PANELS.length);

        listView = (ListView) findViewById(R.id.list_parameters);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Fragment fragment;
                // MeasurementSubParameters fills its own (non-null) arguments for the chart it
                // opens, so both fragments get a bundle.
                Bundle bundle = new Bundle();
                if (position < PARAMETERS.length) {
                    bundle.putString("parameter", items[position]);
                    fragment = new ParameterFragment();
                } else {
                    MyPrefs.putString(MeasurementParameters.this, "parameter", items[position]);
                    fragment = new MeasurementSubParameters();
                }
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.placeholder, fragment)
                        .addToBackStack(items[position])
                        .commit();
            }
        });
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean listShown = getSupportFragmentManager().getBackStackEntryCount() == 0;
                listView.setVisibility(listShown ? View.VISIBLE : View.GONE);
            }
        });
        listView.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
