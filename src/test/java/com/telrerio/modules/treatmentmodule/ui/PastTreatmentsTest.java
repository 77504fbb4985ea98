/*
 * Follows a completed treatment from the past list into its summary screen and the summary's
 * prescription PDF. It also checks the investigations fragment for the treatment in view.
 * openSummary is the shared path: it opens the past list through the delegate, clicks its single
 * row and starts the summary from the intent that click produced. The PDF tests call
 * installPdfViewer only where a viewer should exist, and message reads the text of whichever
 * dialog was shown last.
 */
package com.telrerio.modules.treatmentmodule.ui;

import static com.telrerio.modules.treatmentmodule.TreatTestSupport.app;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.clickInRow;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.count;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.forgetFileProviderRoots;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.installPdfViewer;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.logIn;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.nextStarted;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.start;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.modules.treatmentmodule.data.network.DownloadPdfAsyncTask;
import com.telrerio.modules.treatmentmodule.ui.TreatmentSummaryActivity.TreatmentSummaryActivity;
import com.telrerio.naviahelp.MyPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PastTreatmentsTest {

    @Before
    public void setUp() throws Exception {
        // Called before each test, ahead of any PDF download in it.
        forgetFileProviderRoots();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Past treatments list the completed ones; a row opens the summary, whose PDF downloads. */
    @Test
    public void pastTreatmentOpensItsSummary() throws Exception {
        TreatmentSummaryActivity summary = openSummary();
        assertEquals("Amoxicillin 250 capsules", text(summary, R.id.tv_medicine_name));
        // Only the start of the regimen is compared. It holds the three dose times in a
        // fixed-width layout, with 'morning   :' padded to the width of 'afternoon :'.
        assertTrue(text(summary, R.id.tv_regimen).startsWith("morning   : 08:00 am\nafternoon : 02:00 pm\nevening"));
        assertEquals("After Meal", text(summary, R.id.tv_remarks));
        assertEquals("Blocked nose, headache", text(summary, R.id.tv_signs_symptoms));
        // The prescription card is visible, so the download link is on screen.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.card_prescription).getVisibility());
        RecyclerView investigations = summary.findViewById(R.id.recyclerView_investigations);
        assertEquals(1, count(investigations));

        // With a viewer installed, the download ends in a started activity instead of the error
        // dialog the next test sees.
        installPdfViewer();
        summary.findViewById(R.id.tv_prescription_download).performClick();
        waitUntil(() -> shadowOf(summary).peekNextStartedActivity() != null);
        Intent view = nextStarted(summary);
        // The file is handed out through a content URI whose authority ends in DrSampleClinic, the
        // clinic name passed to getInstance.
        assertEquals("com.telrerio.modules.provider.DrSampleClinic", view.getData().getAuthority());
        File dir = new File(app().getFilesDir(), "mydir");
        // The saved file in filesDir/mydir must begin with '%PDF', the header that opens every PDF
        // file.
        assertTrue(new String(java.nio.file.Files.readAllBytes(dir.listFiles()[0].toPath())).startsWith("%PDF"));
    }

    /** No PDF viewer, or a summary the server no longer has: the user is told and nothing opens. */
    @Test
    public void aCaseSummaryThatCannotBeOpenedSaysSo() throws Exception {
        TreatmentSummaryActivity summary = openSummary();
        // No viewer is installed here, so the same click ends in an alert dialog instead of an
        // activity.
        summary.findViewById(R.id.tv_prescription_download).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("No available application to downloadpdf ", message());

        // Starts a download directly for a summary file the server does not have.
        new DownloadPdfAsyncTask(summary, "https://health-portal.example/media/case_summary/0.pdf").execute();
        // Waits until the latest dialog's message equals the generic error string.
        waitUntil(() -> summary.getString(R.string.error_something_went_wrong).equals(message()));
        assertNull(nextStarted(summary));
        // Exactly one file remains in mydir: the one from the first download, with nothing kept
        // from the failed one.
        assertEquals("only the first, whole summary is saved", 1, new File(app().getFilesDir(), "mydir").list().length);
    }

    private static TreatmentSummaryActivity openSummary() throws Exception {
        logIn("5550170009");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TreatmentModuleDelegate.getInstance("DrSampleClinic", "1").startPastTreatment(host);
        // The delegate launches the past list, which is started from that intent so it carries the
        // extras the delegate set.
        MyPastTreatments past = start(nextStarted(host));
        RecyclerView list = past.findViewById(R.id.recyclerView);
        // One completed treatment is expected, so the test waits for exactly one row once the list
        // loads.
        waitUntil(() -> count(list) == 1);
        clickInRow(list, 0, 0);
        Intent open = nextStarted(past);
        // The row click passes the treatment by name under TREATMENT_NAME.
        assertEquals("Sinusitis", open.getStringExtra("TREATMENT_NAME"));

        TreatmentSummaryActivity summary = start(open);
        // The summary fills in the background, and the treatment card turning visible marks that
        // its data has arrived.
        waitUntil(() -> summary.findViewById(R.id.card_treatment).getVisibility() == View.VISIBLE);
        return summary;
    }

    private static String message() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Returns null when the latest dialog has no standard message view, so a caller comparing
        // with equals gets false rather than an exception.
        return message == null ? null : message.getText().toString();
    }

    /** The tests prescribed for the treatment in view, listed by type. */
    @Test
    public void investigationsOfTheTreatment() throws Exception {
        logIn("5550170001");
        // The fragment lists the investigations of whichever treatment name is stored under
        // treatment_name.
        MyPrefs.putString(app(), "treatment_name", "Viral fever");
        CurrentTreatments screen = start(new Intent(app(), CurrentTreatments.class));
        InvestigationsClass investigations = new InvestigationsClass();
        // commitNow attaches the fragment synchronously, so getView is not null on the next line.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, investigations).commitNow();
        RecyclerView list = investigations.getView().findViewById(R.id.listView_investig1);
        waitUntil(() -> count(list) == 2);
        // Binds position 1 into a fresh holder, so the second investigation is read without laying
        // out the list.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("Dengue NS1", ((TextView) row.itemView.findViewById(R.id.investig_name)).getText().toString());
        // The date view shows the investigation's type, not a date.
        assertEquals("Pathology test", ((TextView) row.itemView.findViewById(R.id.date)).getText().toString());
    }
}
