/*
 * Opens the message options screen with the app name and version extras, clicks its broadcast
 * card, and checks that the intent it starts targets BroadcastListActivity. It then builds that
 * list screen from the captured intent and waits for the clinic's broadcasts to load into the
 * list, before checking the count and the first row.
 */
package com.welronor.broadcast_module;

import static com.welronor.usermodule.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welronor.drrajuvyas.MessageOptionsFragment;
import com.welronor.drrajuvyas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Message options open the clinic's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    @Test
    public void broadcastCardListsTheClinicsBroadcastsNewestFirst() throws Exception {
        Intent options = new Intent(RuntimeEnvironment.getApplication(), MessageOptionsFragment.class)
                .putExtra("appName", "SampleDoctor").putExtra("versionCode", "1");
        MessageOptionsFragment activity = Robolectric.buildActivity(MessageOptionsFragment.class, options).setup().get();
        activity.findViewById(R.id.card_broadcast).performClick();
        // Robolectric records started activities instead of launching them, so the next one
        // recorded is the one the card click asked for.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BroadcastListActivity.class.getName(), started.getComponent().getClassName());

        // Building from the captured intent hands the list screen whatever extras the options
        // screen put on it.
        BroadcastListActivity list = Robolectric.buildActivity(BroadcastListActivity.class, started).setup().get();
        RecyclerView recyclerView = list.findViewById(R.id.rv_broadcasts);
        // The list loads off the main thread, and findViewHolderForAdapterPosition gives null
        // until row 0 is laid out, so both must hold before reading.
        waitFor(() -> recyclerView.getAdapter() != null && recyclerView.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, recyclerView.getAdapter().getItemCount());
        TextView title = recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_broadcast_title);
        // Row 0 must carry the title that the test name calls the newest of the three broadcasts.
        assertEquals("New evening hours", title.getText().toString());
    }
}
