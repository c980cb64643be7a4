/*
 * Starts the list activity the way a launcher would and checks its title and its 500 numbered
 * rows. Tapping a row must open the joke viewer with the row's position and the adapter's current
 * count as extras. Rows are read through RecyclerView view holders after scrolling, since only
 * laid-out positions have a holder. Adding and removing items shifts both the labels and the count
 * passed on.
 */
package com.dallalix.funny.english.jokes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JokeListTest {

    /** Starts the activity that the manifest names as MAIN/LAUNCHER, as a launcher does. */
    private JokeList start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This fails if the manifest names no launcher activity or names a class other than
        // JokeList.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (JokeList) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    private static TextView row(RecyclerView list, int position) {
        // Scrolling and idling lets the row be bound; findViewHolderForAdapterPosition returns
        // null for positions that are not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((JokeList.MyAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position)).ListText;
    }

    /** Taps a row and returns the intent that the tap starts. */
    private static Intent tap(JokeList activity, RecyclerView list, int position) {
        row(list, position).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Each tap must start the joke viewer and nothing else.
        assertEquals(EnglishJoke.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void launcherOpensTheListUnderTheAppNameAndScrollsToTheLast() throws Exception {
        JokeList activity = start();
        assertEquals("English Jokes", activity.getSupportActionBar().getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.JokeList);
        assertEquals(500, list.getAdapter().getItemCount());
        assertEquals("Joke No. 1", row(list, 0).getText().toString());
        // Labels are the position plus one: row 499 reads "Joke No. 500".
        assertEquals("Joke No. 500", row(list, 499).getText().toString());
    }

    @Test
    public void tapOpensTheJokeAtThatRow() throws Exception {
        JokeList activity = start();
        Intent started = tap(activity, (RecyclerView) activity.findViewById(R.id.JokeList), 2);
        // The row position is passed unchanged as the index, with the adapter's count as the size.
        assertEquals(2, started.getIntExtra("JokesID", -1));
        assertEquals(500, started.getIntExtra("JokesSize", -1));
    }

    @Test
    public void rowsAndTapsFollowAddAndRemove() throws Exception {
        JokeList activity = start();
        RecyclerView list = activity.findViewById(R.id.JokeList);
        JokeList.MyAdapter adapter = (JokeList.MyAdapter) list.getAdapter();

        // Inserting at 0 shifts the old first joke to row 1, so a tap there sends index 1 with a
        // count of 501.
        adapter.add(0, "New joke");
        assertEquals("New joke", row(list, 0).getText().toString());
        Intent started = tap(activity, list, 1);
        assertEquals("Joke No. 1", row(list, 1).getText().toString());
        assertEquals(1, started.getIntExtra("JokesID", -1));
        assertEquals(501, started.getIntExtra("JokesSize", -1));

        // Removing the new row and then the first original one leaves "Joke No. 2" at row 0 with
        // 499 rows, so a tap sends index 0 and a count of 499.
        adapter.remove(0);
        adapter.remove(0);
        assertEquals("Joke No. 2", row(list, 0).getText().toString());
        started = tap(activity, list, 0);
        assertEquals(0, started.getIntExtra("JokesID", -1));
        assertEquals(499, started.getIntExtra("JokesSize", -1));
    }
}
