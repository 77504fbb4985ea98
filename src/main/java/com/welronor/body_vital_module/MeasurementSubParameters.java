/*
 * Lists the sub-measurements for the panel name stored in preferences under "parameter". A tap
 * writes the chosen name into a Bundle for one ParameterFragment, which then replaces the
 * placeholder container and goes on the back stack. The Bundle is this fragment's own arguments,
 * read in onResume, so this fragment must be given arguments and resumed before any tap.
 */
package com.welronor.body_vital_module;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telrerio.naviahelp.MyPrefs;

public class MeasurementSubParameters extends Fragment {

    /**
     * A fresh ParameterFragment is made per onCreateView and reused for every tap until the view
     * is recreated.
     */
    ParameterFragment fragment;
    Bundle mBundle;
    String[] measurement_array;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_parameters, container, false);
        fragment = new ParameterFragment();

        String parameter = MyPrefs.getString(getActivity(), "parameter","");
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // Panel names must match exactly and case-sensitively; "Vitamin Pane" and "Vitamin Panel"
        // give the same two items. With no match, no adapter is set and the list stays empty.
        if (parameter.equals("Blood Cell count")){

            measurement_array = new String[] {"WBCs", "Platelets", "RBCs"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, measurement_array);
            listView.setAdapter(adapter);
        }
        else if (parameter.equals("Liver Panel")){

            measurement_array = new String[] {"Bilirubin", "SGOT", "SGPT", "Alkaline Phosphate"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, measurement_array);
            listView.setAdapter(adapter);
        }
        else if (parameter.equals("Serum Electrolytes")){

            measurement_array = new String[] {"Sodium", "Potassium", "Calcium", "Chloride", "Phosphorus"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, measurement_array);
            listView.setAdapter(adapter);
        }
        else if (parameter.equals("Vitamin Pane")){

            measurement_array = new String[] {"Vitamin D3", "Vitamin B12"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, measurement_array);
            listView.setAdapter(adapter);
        }
        else if (parameter.equals("Renal Panel")){

            measurement_array = new String[] {"Blood Urea Nitrogen", "Serum Creatinine", "Serum Uric Acid"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, measurement_array);
            listView.setAdapter(adapter);
        }
        else if (parameter.equals("Vitamin Panel")){

            measurement_array = new String[] {"Vitamin D3", "Vitamin B12"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, measurement_array);
            listView.setAdapter(adapter);
        }

        // Arguments are written before replace so the target fragment has its parameter when it is
        // created.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long instance) {
                passBundleArguments(position);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.placeholder, fragment);
                // Back returns from the parameter screen to this list.
                fragmentTransaction.addToBackStack("Measurement Sub Parameters");
                fragmentTransaction.commit();
            }
        });

        return view;
    }

    /**
     * First tap, for example position 1 under "Liver Panel", puts "SGOT" into mBundle and attaches
     * it. Later taps overwrite "parameter" in the fragment's current arguments when mBundle
     * already holds the key; otherwise they put it and attach mBundle again.
     */
    private void passBundleArguments(int position) {

        if (fragment.getArguments() == null) {
            mBundle.putString("parameter", measurement_array[position]);
            fragment.setArguments(mBundle);
        }
        else if (mBundle.containsKey("parameter")){

            fragment.getArguments().putString("parameter", measurement_array[position]);
        }
        else if (!mBundle.containsKey("parameter")) {
            mBundle.putString("parameter", measurement_array[position]);
            fragment.setArguments(mBundle);
        }
    }

    @Override
    public void onResume() {

        // Re-read on every resume so taps write into the Bundle this fragment currently holds as
        // arguments.
        mBundle = getArguments();
        super.onResume();
    }
}
