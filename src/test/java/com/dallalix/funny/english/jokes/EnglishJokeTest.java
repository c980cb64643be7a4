/*
 * Drives the joke viewer activity under Robolectric: each test opens it with a joke index and a
 * joke count as extras, taps its buttons, and checks the shown drawable and number, the share
 * chooser, the storage permission flow and the interstitial ad that can take a share tap. Ad
 * callbacks are posted to the main looper, so tests call idle() before a load or a close takes
 * effect. Started activities pile up in the shadow activity, so tests clear them before checking
 * that a later step starts nothing.
 */
package com.dallalix.funny.english.jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EnglishJokeTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * setup() takes the activity through create, start and resume, so the joke for these extras is
     * already shown when this returns.
     */
    private static EnglishJoke open(int id, int size) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnglishJoke.class)
                .putExtra("JokesID", id).putExtra("JokesSize", size);
        return Robolectric.buildActivity(EnglishJoke.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, which is where the ad's load, open and
        // close callbacks arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShows(Activity activity, int drawable, String number) {
        ImageView image = activity.findViewById(R.id.JokeListImage);
        // Drawables have no useful equality, so this compares the resource id the shadow drawable
        // was created from.
        assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The number shown is the index plus one, e.g. index 4 shows "5".
        assertEquals(number, ((TextView) activity.findViewById(R.id.JokeNumber)).getText().toString());
    }

    private static int spinner(Activity activity) {
        return activity.findViewById(R.id.progressBar).getVisibility();
    }

    /** The share intent that a started chooser wraps. */
    private static Intent shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        return send;
    }

    /** Shows and closes the ad that is ready on opening, so that the next share tap shares. */
    private static EnglishJoke openWithoutAd(int id) {
        // A count of 500 matches the full list, so any index up to 499 names a real joke.
        EnglishJoke activity = open(id, 500);
        click(activity, R.id.Share);
        idle();
        return activity;
    }

    @Test
    public void showsTheJokeOfItsExtras() {
        assertShows(open(4, 500), R.drawable.jokes4, "5");

        // Without extras the image stays empty and the number blank.
        Activity bare = Robolectric.buildActivity(EnglishJoke.class).setup().get();
        assertNull(((ImageView) bare.findViewById(R.id.JokeListImage)).getDrawable());
        assertEquals("", ((TextView) bare.findViewById(R.id.JokeNumber)).getText().toString());
    }

    @Test
    public void leftAndRightStepWithinTheJokes() {
        // With a count of 2 the indexes run 0 to 1: Left at 0 and Right at 1 leave the joke
        // unchanged.
        EnglishJoke activity = open(0, 2);
        click(activity, R.id.Left);
        assertShows(activity, R.drawable.jokes0, "1");
        click(activity, R.id.Right);
        assertShows(activity, R.drawable.jokes1, "2");
        click(activity, R.id.Right);
        assertShows(activity, R.drawable.jokes1, "2");
        click(activity, R.id.Left);
        assertShows(activity, R.drawable.jokes0, "1");
    }

    @Test
    public void shareSendsACopyInMediaStoreAndDeletesItOnReturn() {
        // Storage is granted up front so the tap goes straight to the chooser, with no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        EnglishJoke activity = openWithoutAd(7);
        click(activity, R.id.Share);
        // The spinner stays visible from the tap until the chooser's result comes back.
        assertEquals(View.VISIBLE, spinner(activity));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 marks the share chooser; its result is what hides the spinner and deletes
        // the copy.
        assertEquals(1, chooser.requestCode);
        Uri image = shared(chooser.intent).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is a row inserted into the external MediaStore images table, and the
        // query confirms it exists while the chooser is open.
        assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        assertNotNull(activity.getContentResolver().query(image, null, null, null, null));

        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, spinner(activity));
        assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris().contains(image));

        // Index 500 is past the last joke (0 to 499 of 500), so there is no drawable to share and
        // a toast is shown instead.
        EnglishJoke missing = openWithoutAd(500);
        click(missing, R.id.Share);
        assertEquals("No image found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAsksForThePermissionAndSendsToSettingsWhenDenied() {
        EnglishJoke activity = open(3, 500);
        click(activity, R.id.Share);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        idle();
        // Lets queued main-looper work run, then drops what it started so each check below sees
        // only what one result starts.
        shadowOf(activity).clearNextStartedActivities();

        // An empty result, as when the request is cancelled, starts nothing.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A denial with no rationale due shows a toast and opens this app's details settings under
        // request code 4.
        activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Accept Permission Before Sharing", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        shadowOf(activity).clearNextStartedActivities();

        // Back from settings with storage still denied, the activity toasts and starts nothing.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You Did not Approved Permission", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The same CANCELED return shares once storage is granted, so the permission check decides
        // and the result code does not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(shared(shadowOf(activity).getNextStartedActivityForResult().intent).getParcelableExtra(Intent.EXTRA_STREAM));

        // A granted result starts the chooser with request code 1.
        activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        shared(chooser.intent);
        shadowOf(activity).clearNextStartedActivities();

        // When a rationale is due, a denial starts nothing, so settings only opens when no
        // rationale is due.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aReadyAdShowsInsteadOfSharingAndAgainAMinuteAfterTheNextLoad() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        EnglishJoke activity = open(0, 500);
        // A loaded ad takes the first tap: the spinner shows and nothing starts until idle() lets
        // the ad open and close.
        click(activity, R.id.Share);
        assertEquals(View.VISIBLE, spinner(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        assertEquals(View.GONE, spinner(activity));

        // With the ad used up, the second tap shares directly.
        click(activity, R.id.Share);
        shared(shadowOf(activity).getNextStartedActivity());

        // Sixty seconds after the next load an ad is ready again and takes the tap instead of
        // sharing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(activity, R.id.Share);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
