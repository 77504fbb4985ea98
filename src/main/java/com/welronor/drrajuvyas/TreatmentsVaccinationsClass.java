/*
 * Shows two cards and routes each tap: treatments go to the treatment module's own entry point,
 * vaccinations to VaccinationSchedulesClass. onCreate must register both card listeners, since
 * onClick only tells them apart by view id.
 */
package com.welronor.drrajuvyas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;

/**
 * Reached from the home "treatments" tile: a choice between the user's treatments (treatment
 * module) and the vaccination schedules of the user's children.
 */
public class TreatmentsVaccinationsClass extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treatments_vaccinations);
        // The action bar can be absent under some themes, hence the null check before setting the
        // title and up arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Treatments & Vaccinations");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.card_treatments).setOnClickListener(this);
        findViewById(R.id.card_vaccinations).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_treatments) {
            // The treatment module opens its screens from this activity; its delegate and start
            // arguments are fixed strings in the code.
            TreatmentModuleDelegate.getInstance("SampleDoctor", "1").startTreatmentModule(this, "5550100100");
        } else if (v.getId() == R.id.card_vaccinations) {
            startActivity(new Intent(this, VaccinationSchedulesClass.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
