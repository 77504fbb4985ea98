/*
 * Covers deleting and editing a treatment that lives on the server. openSynced first lets one list
 * instance sync the treatment onto the device, then opens a second instance that loads it as a
 * row, because rows come from local data. Delete is confirmed through the alert dialog and checked
 * on both the device and the server. Edit goes through the builder launched with an 'edit' flag,
 * changes the dose, and checks the server copy and the rebuilt tasks.
 */
package com.telrerio.modules.treatmentmodule.ui;

import static com.telrerio.modules.treatmentmodule.TreatTestSupport.addTask;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.app;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.at;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.clickInRow;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.count;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.logIn;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.nextStarted;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.serverTreatment;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.start;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.tasks;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.type;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.waitUntil;
import static com.telrerio.modules.treatmentmodule.ui.BuilderSteps.proceed;
import static com.telrerio.modules.treatmentmodule.ui.BuilderSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.data.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditDeleteTreatmentTest {

    /** Opens the list once the sync has brought the server's treatment onto the device. */
    private static CurrentTreatments openSynced(String treatment, int rows) throws Exception {
        // This first start only sets off the sync; its rows are never read.
        start(new Intent(app(), CurrentTreatments.class));
        waitUntil(() -> !tasks(treatment).isEmpty());
        CurrentTreatments screen = start(new Intent(app(), CurrentTreatments.class));
        // The row count covers the server's treatment plus any local ones the test added
        // beforehand.
        waitUntil(() -> count(screen.findViewById(R.id.recyclerView)) == rows);
        return screen;
    }

    @Test
    public void deleteRemovesTheTreatmentOnServerAndDevice() throws Exception {
        logIn("5550170004");
        // Its start one day ahead makes it newer than the synced 'Allergy', so 'Allergy' becomes
        // row 1, the row deleted below.
        addTask("New rash", "Cetirizine 10", at(1, 9, 0));   // newer, so the first row
        CurrentTreatments screen = openSynced("Allergy", 2);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        clickInRow(list, 1, R.id.tv_treatment_delete);
        // Delete asks for confirmation, and only the positive button removes anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil(() -> count(list) == 1);
        // Clicking the remaining row stores its name under treatment_name, which the next
        // assertion reads to tell which treatment survived.
        clickInRow(list, 0, 0);   // the row left is the other treatment's
        assertEquals("New rash", com.telrerio.naviahelp.MyPrefs.getString(app(), "treatment_name", ""));
        assertTrue(tasks("Allergy").isEmpty());
        assertNull(serverTreatment("Allergy"));
    }

    @Test
    public void editOpensTheServerCopyAndSavesTheChange() throws Exception {
        logIn("5550170005");
        CurrentTreatments screen = openSynced("Back pain", 1);
        clickInRow(screen.findViewById(R.id.recyclerView), 0, R.id.tv_treatment_edit);
        // The edit click starts the builder asynchronously, so the test waits for the started
        // intent before taking it.
        waitUntil(() -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        Intent edit = nextStarted(screen);
        assertTrue(edit.getBooleanExtra("edit", false));
        TreatmentBuilder b = start(edit);
        // The builder opens filled in from the server copy, including the morning dose time.
        assertEquals("Back pain", ((EditText) b.findViewById(R.id.tret_name)).getText().toString());
        assertEquals("08:00", ((android.widget.TextView) b.findViewById(R.id.tv_mornig)).getText().toString());

        // Only the dose changes. proceed and confirm then save the edit, and MyTreatmentsParent
        // appears once the save is done.
        type(b.getWindow().getDecorView(), R.id.amt_per_dose, "2");
        proceed(b);
        shown(b).getView().findViewById(R.id.confirm_treatment).performClick();
        waitUntil(() -> shown(b) instanceof MyTreatmentsParent);

        // The server's first medicine now has dose '2', and each of the eight tasks reads '2
        // tablets', so the device copy was rebuilt with the new dose.
        assertEquals("2", serverTreatment("Back pain").getJSONArray("medicine_details").getJSONObject(0).getString("dose"));
        assertEquals(8, tasks("Back pain").size());
        for (Task t : tasks("Back pain")) assertEquals("2 tablets", t.getgID());
    }
}
