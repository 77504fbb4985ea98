/*
 * Seeds the treatment task store with three tasks at fixed offsets from today, then checks how
 * UpcomingActivity lists them. At first only the two tasks due in the future appear. Tapping a
 * date in the strip narrows the list to that day. A day with no tasks swaps the list for the empty
 * layout, and show_all brings the full list back. The prefs of a registered user are written
 * before the activity starts.
 */
package com.welronor.drrajuvyas.health_activity.ui;

import static com.welronor.usermodule.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrerio.modules.treatmentmodule.data.Task;
import com.telrerio.modules.treatmentmodule.data.database.TasksDataSource;
import com.telrerio.naviahelp.MyPrefs;
import com.welronor.drrajuvyas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneId;

/** Upcoming treatment tasks and appointments, filtered by the date strip. */
@RunWith(RobolectricTestRunner.class)
public class UpcomingActivityTest {

    /**
     * Returns epoch millis at a whole hour in the default zone. For example, at(1, 10) is tomorrow
     * at 10:00 and at(-1, 9) is yesterday at 09:00.
     */
    private static long at(int daysFromToday, int hour) {
        return LocalDate.now().plusDays(daysFromToday).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static Task task(int id, String notes, long due) {
        long now = System.currentTimeMillis();
        // Only the id, the notes and the due time vary; the name "Fever care" and the other fields
        // are fixed. Rows show the notes first with the name in brackets after them.
        return new Task(id, "Fever care", false, 0, 0, true, false, false, 0, 0, now, now, due, "fever-care", notes, false, null, null);
    }

    private static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        // Each adapter position must already be laid out, or findViewHolderForAdapterPosition
        // returns null and the cast below fails.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Each name ends in ';', so two rows read "a;b;", the form the assertions compare
            // against.
            names.append(((TextView) holder.itemView.findViewById(R.id.tv_name)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void futureTasksAreListedAndTheDateStripFiltersByDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyPrefs.putString(context, "auth_token", "token-5550199001");
        MyPrefs.putString(context, "phone_id", "5550199001");
        MyPrefs.putBoolean(context, "pref_registered", true);
        TasksDataSource tasks = TasksDataSource.getInstance(context);
        // Clearing the store first makes the three tasks below the only ones it holds.
        tasks.deleteAllTasks();
        tasks.addTask(task(1, "Paracetamol", at(1, 10)));
        tasks.addTask(task(2, "Cough syrup", at(3, 9)));
        // Yesterday's task is already past due, so it is left out of the upcoming list asserted
        // below.
        tasks.addTask(task(3, "Vitamin C", at(-1, 9)));

        final UpcomingActivity activity = Robolectric.setupActivity(UpcomingActivity.class);
        final RecyclerView upcoming = activity.findViewById(R.id.rv_upcoming);
        final RecyclerView dates = activity.findViewById(R.id.rv_dates);
        // The first list is polled until a holder is bound, because names() reads from holders.
        waitFor(() -> upcoming.getAdapter() != null && upcoming.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Paracetamol (Fever care);Cough syrup (Fever care);", names(upcoming));

        // Tomorrow: only its task.
        dates.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Both the count and a bound holder are awaited, since the adapter can shrink before its
        // row is redrawn.
        waitFor(() -> upcoming.getAdapter().getItemCount() == 1 && upcoming.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Paracetamol (Fever care);", names(upcoming));
        // The show_all control becomes visible while a single day is selected.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_all).getVisibility());

        // The day after: nothing, so the empty state shows.
        dates.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 is two days out, while the tasks fall on days 1 and 3, so nothing matches.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, upcoming.getVisibility());

        // Tapping show_all drops the day filter, so both future tasks come back and the list
        // becomes visible again.
        activity.findViewById(R.id.show_all).performClick();
        waitFor(() -> upcoming.getAdapter().getItemCount() == 2 && upcoming.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.VISIBLE, upcoming.getVisibility());
    }
}
