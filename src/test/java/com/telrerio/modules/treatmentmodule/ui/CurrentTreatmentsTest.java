/*
 * Checks what the current-treatments list shows: which local treatments become rows, in what
 * order, and how an empty list fills after a sync from the server. Both tests open the list the
 * way a host app does, through TreatmentModuleDelegate. They read rows by binding fresh view
 * holders instead of laying the list out.
 */
package com.telrerio.modules.treatmentmodule.ui;

import static com.telrerio.modules.treatmentmodule.TreatTestSupport.addTask;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.app;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.at;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.count;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.logIn;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.nextStarted;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.start;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.tasks;
import static com.telrerio.modules.treatmentmodule.TreatTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.R;
import com.telrerio.modules.treatmentmodule.TreatmentModuleDelegate;
import com.telrerio.naviahelp.MyPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CurrentTreatmentsTest {

    /**
     * Starts the module from a plain host activity, then starts the activity that call launched,
     * so the list receives the intent the delegate builds.
     */
    private static CurrentTreatments open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TreatmentModuleDelegate.getInstance("DrSampleClinic", "1").startTreatmentModule(host, "5550100199");
        return start(nextStarted(host));
    }

    private static String row(RecyclerView list, int position) {
        // Creates a holder of view type 0 and binds it to the position directly, so the name comes
        // from the adapter's data without measuring or laying out the RecyclerView.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_treatment_name)).getText().toString();
    }

    /** Local treatments newest first; one kept for another phone and one in history are left out. */
    @Test
    public void listShowsLocalTreatmentsNewestFirst() throws Exception {
        logIn("5550170101");
        // Four local treatments are added, with day offsets -3, -1, 0 and -2; only two of them
        // should appear.
        addTask("Older", "Metformin 500", at(-3, 8, 0));
        addTask("Newer", "Cetirizine 10", at(-1, 8, 0));
        addTask("For mum", "Paracetamol 500", at(0, 8, 0));
        // A number stored under 'For mum:number' marks that treatment as kept for another phone,
        // so it is left out.
        MyPrefs.putString(app(), "For mum:number", "5550179999");
        addTask("Done", "Amoxicillin 250", at(-2, 8, 0));
        // History entries take the form 'name__date'. This one puts 'Done' in history with its own
        // date, so it is left out too.
        MyPrefs.putString(app(), "pref_treatments_in_history", "Done__" + com.telrerio.naviahelp.HelperFunctions.getDateFromMilliseconds(at(-2, 8, 0)));

        CurrentTreatments screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Of the four, Newer (day -1) and Older (day -3) remain, and newest first puts Newer at
        // position 0.
        waitUntil(() -> count(list) == 2);
        assertEquals("Newer", row(list, 0));
        assertEquals("Older", row(list, 1));
        assertEquals(View.GONE, screen.findViewById(R.id.big_no_message).getVisibility());
    }

    /** No local treatment: the empty message; the menu's update brings in what the server holds. */
    @Test
    public void emptyStateAndRefreshFromServer() throws Exception {
        logIn("5550170002");
        CurrentTreatments screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil(() -> screen.findViewById(R.id.big_no_message).getVisibility() == View.VISIBLE);
        // Opening the list starts a sync that saves the server's 'Cough' treatment as two tasks.
        // The list still shows the empty message until it reloads.
        waitUntil(() -> tasks("Cough").size() == 2);   // the sync the screen starts

        shadowOf(screen).clickMenuItem(R.id.action_treatments);
        // The update item answers with a dialog, and the looper is then advanced three seconds
        // before the row appears.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);   // nothing new: "up to date"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> count(list) == 1);
        assertEquals("Cough", row(list, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.big_no_message).getVisibility());
        // There are still two tasks after the update, so refreshing does not add the server's
        // treatment a second time.
        assertEquals(2, tasks("Cough").size());
    }
}
