/*
 * Robolectric tests for NovaActivity's startup calls into the engine, its loading screen and its
 * device services. The engine is checked through the NovaLib calls that Engine reads back from the
 * log. Each test gets a freshly set up activity and runs posted main-looper work with idle()
 * before asserting on views.
 */
package com.ralverio.invizimalsboth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NovaActivityTest
{
    /**
     * setup() runs create, start and resume, so the startup NovaLib calls are already logged when
     * a test begins.
     */
    private final ActivityController<NovaActivity> controller = Robolectric.buildActivity(NovaActivity.class).setup();
    private final NovaActivity activity = controller.get();

    /**
     * Runs the tasks already posted to the main looper, which is where the view changes below take
     * effect.
     */
    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchHandsTheDeviceToTheEngineAndShowsTheLoadingScreen()
    {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String game = root + "/novarama/invizimals6/";
        // The order matters: context first, then app paths, then the device profile, then the
        // downloader.
        List<String> calls = Engine.calls();
        assertTrue(calls.get(0).startsWith("initContext("));
        assertTrue(calls.get(1), calls.get(1).startsWith("initApp(null,  , Robolectric, Android " + Build.VERSION.RELEASE + ", "));
        assertTrue(calls.get(1), calls.get(1).endsWith(", " + game + "data, " + game + "downloads, " + game + "cached, "
                + activity.getFilesDir() + "/invizimals6/data, " + root + ", com.ralverio.invizimalsboth, 17, 17, en)"));
        // Robolectric reports "robolectric" as the device names and no cpufreq files, so
        // NovaSystemUtils gives 0 for both CPU frequencies.
        assertTrue(calls.get(2), calls.get(2).startsWith("initProfile(robolectric, robolectric, 0, 0, " + Runtime.getRuntime().availableProcessors() + ", "));
        assertEquals("initDownloaderInvizimals6()", calls.get(3));
        assertTrue(calls.contains("onResume()"));
        // Startup creates the three game folders under external storage, in addition to passing
        // their paths.
        for (String folder : new String[] {"data", "downloads", "cached"})
            assertTrue(folder, new File(game + folder).isDirectory());

        assertEquals(NovaActivity.base_view, activity.current_view);
        assertTrue(NovaActivity.loading_view.isShown());
        assertFalse(NovaActivity.main_view.isShown());
        assertTrue(NovaActivity.canUseStore());
        // no Play services on this host: the activity says so and starts no GCM registration
        assertEquals("NOT ConnectionResult.SUCCESS.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedService());

        // Pausing the activity must forward onPause as the most recent engine call.
        controller.pause();
        calls = Engine.calls();
        assertEquals("onPause()", calls.get(calls.size() - 1));
    }

    @Test
    public void loadingScreenShowsProgressThenGivesWayToTheGame()
    {
        // The static helper reaches the progress bar inside the activity's loading view.
        NovaActivity.updateLoadingProgress(42);
        assertEquals(42, ((ProgressBar) activity.findViewById(R.id.pbProgressBar)).getProgress());
        NovaLoadingView built = new NovaLoadingView(activity);
        built.setProgress(7);
        assertEquals(7, ((ProgressBar) built.findViewById(R.id.pbProgressBar)).getProgress());

        // Counted as a difference because startup may already have drawn the loading view.
        int steps = Collections.frequency(Engine.calls(), "stepDownloader()");
        // Each draw of the loading view advances the downloader exactly once.
        NovaActivity.loading_view.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(steps + 1, Collections.frequency(Engine.calls(), "stepDownloader()"));

        NovaActivity.changeViewToMainView();
        idle();
        assertEquals(View.GONE, NovaActivity.loading_view.getVisibility());
        assertEquals(View.VISIBLE, NovaActivity.main_view.getVisibility());
        // The swap hides only the loading view. The loading image stays until removeSplashScreen.
        assertEquals(View.VISIBLE, NovaActivity.loading_image.getVisibility());

        // The loading view is made visible again by hand, to show that a second
        // changeViewToMainView no longer touches it.
        NovaActivity.loading_view.setVisibility(View.VISIBLE);
        NovaActivity.changeViewToMainView();
        idle();
        assertEquals("a second swap does nothing", View.VISIBLE, NovaActivity.loading_view.getVisibility());

        // Removing the splash hides both the loading view and the loading image, and leaves the
        // game view showing.
        NovaActivity.removeSplashScreen();
        idle();
        assertEquals(View.GONE, NovaActivity.loading_view.getVisibility());
        assertEquals(View.GONE, NovaActivity.loading_image.getVisibility());
        assertEquals(View.VISIBLE, NovaActivity.main_view.getVisibility());
    }

    @Test
    public void activityServices() throws Exception
    {
        File from = new File(activity.getFilesDir(), "new.dat");
        File to = new File(activity.getFilesDir(), "old.dat");
        Files.write(from.toPath(), "new".getBytes());
        Files.write(to.toPath(), "old".getBytes());
        // copyFile moves the file. It overwrites the target and deletes the source.
        NovaActivity.copyFile(from.getPath(), to.getPath());
        assertFalse(from.exists());
        assertEquals("new", new String(Files.readAllBytes(to.toPath())));

        NovaActivity.showOkDialogWithText(activity, "Saved");
        assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Back does not finish the activity. It starts the home screen instead.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // a volume key and a regained focus hide the navigation bar again after 500 ms
        View decor = activity.getWindow().getDecorView();
        // The exact flag set expected after the delay. Nothing else may be set.
        int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        for (Runnable trigger : new Runnable[] {
                () -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)),
                () -> activity.onWindowFocusChanged(true)})
        {
            decor.setSystemUiVisibility(0);
            trigger.run();
            // 499 ms plus 1 ms pins the delay to exactly 500 ms. The flags are still 0 just before
            // it and set just at it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
            assertEquals(0, decor.getSystemUiVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(immersive, decor.getSystemUiVisibility());
        }

        // With no ad provider here, loading succeeds quietly and both queries report false.
        NovaActivity.loadAdvertisement();
        assertFalse(NovaActivity.canShowAdvertisement());
        assertFalse(NovaActivity.showAdvertisement());
    }
}
