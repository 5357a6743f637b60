/*
 * Robolectric tests for the Java bridges the engine calls. Analytics events are read back from the
 * log tag "Omniata". Audio focus is checked through the AudioManager shadow. Camera parameters use
 * the Camera shadow. The screenshot goes through the ContentResolver shadow, and the frame cap is
 * timed with nanoTime. Each test launches its own activity first, so the static context these
 * bridges read is set.
 */
package com.ralverio.invizimalsboth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The device bridges the engine calls: analytics, audio, camera, screenshot and frame cap.
 */
@RunWith(RobolectricTestRunner.class)
public class NovaBridgesTest
{
    private NovaActivity activity;

    @Before
    public void launch()
    {
        // A new activity for each test, built and resumed before the bridge is called.
        activity = Robolectric.buildActivity(NovaActivity.class).setup().get();
    }

    @Test
    public void analyticsEventsReachTheSdk()
    {
        // Initializing also logs a "load" event for the user, and it comes first in the expected
        // list.
        NovaAnalytics.initializeAnalytics("key-1", "org-1", "player-1");
        NovaAnalytics.setTrackEventJSONParams("level_up", "{\"level\":3}", 0);
        // Empty params are sent as an empty JSON object.
        NovaAnalytics.setTrackEventJSONParams("tutorial_done", "", 0);
        // Params that do not parse as JSON produce no event, so "broken" is absent from the
        // expected log.
        NovaAnalytics.setTrackEventJSONParams("broken", "{level", 0);
        // Sent as a "revenue" event whose JSON holds the product name, the total and the currency
        // code.
        NovaAnalytics.setTrackPurchase("gems_pack_small", "EUR", 2, 0.99);

        assertEquals(Arrays.asList(
                "initialize api_key=key-1 org=org-1 user=player-1",
                "track load user=player-1 {}",
                "track level_up user=player-1 {\"level\":3}",
                "track tutorial_done user=player-1 {}",
                "track revenue user=player-1 {\"product_name\":\"gems_pack_small\",\"total\":0.99,\"currency_code\":\"EUR\"}"), Engine.logs("Omniata"));
    }

    @Test
    public void audioFocusOnTheMusicStream()
    {
        ShadowAudioManager audio_manager = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        NovaAudio audio = new NovaAudio();
        // init followed by onResume requests focus gain on the music stream.
        audio.init();
        audio.onResume();
        ShadowAudioManager.AudioFocusRequest request = audio_manager.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);

        // A transient loss keeps the request, so nothing has been abandoned yet.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertNull(audio_manager.getLastAbandonedAudioFocusListener());
        // A permanent loss abandons focus with the same listener that requested it.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertSame(request.listener, audio_manager.getLastAbandonedAudioFocusListener());

        audio.onPause();
        assertSame(request.listener, audio_manager.getLastAbandonedAudioFocusListener());
        // Mirrors AudioManager's music-active state, as the setter on the next line shows.
        assertFalse(audio.isDeviceMusicActive());
        audio_manager.setIsMusicActive(true);
        assertTrue(audio.isDeviceMusicActive());
    }

    @Test
    public void cameraFocusIsSetToMacro()
    {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Torch is set first so the test can show that enableAutoFocus changes only the focus
        // mode.
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);

        NovaCameraDevice.enableAutoFocus(camera);
        assertEquals(Camera.Parameters.FOCUS_MODE_MACRO, NovaCameraDevice.getCurrentFocusMode(camera));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, NovaCameraDevice.getCurrentFlashMode(camera));

        // A null camera is tolerated. The getters return empty strings for it.
        NovaCameraDevice.enableAutoFocus(null);
        assertEquals("", NovaCameraDevice.getCurrentFocusMode(null));
        assertEquals("", NovaCameraDevice.getCurrentFlashMode(null));
    }

    @Test
    public void screenshotGoesToTheGallery()
    {
        // Sets the stored first size, which storeScreenshot sizes its pixels by.
        new NovaMainView.Renderer().onSurfaceChanged(null, 4, 2);
        // Four bytes per pixel. For a 4x2 surface that is 4 * 2 * 4 = 32 bytes.
        byte[] pixels = new byte[NovaMainView.Renderer.initial_width * NovaMainView.Renderer.initial_height * 4];
        Arrays.fill(pixels, (byte) 0xFF);
        NovaMedia.storeScreenshot(pixels);

        // Exactly one row is added to the external images MediaStore.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        // The temporary PNG written along the way is deleted afterwards.
        assertFalse(new File(NovaActivity.external_storage_path, "tmp.png").exists());
    }

    @Test
    public void frameCapSleepsWhatIsLeftOfTheBudget() throws Exception
    {
        // At 10 fps the frame budget is 100 ms. The first vsync after start sleeps what remains of
        // it, checked with 5 ms of slack at 95 ms.
        NovaFPSControl control = new NovaFPSControl();
        try
        {
            control.changePreferredFPS(10);
            NovaFPSControl.start();
            long begin = System.nanoTime();
            NovaFPSControl.vsync();
            assertTrue(System.nanoTime() - begin >= 95000000L);

            // 120 ms is over the 100 ms budget, so the next vsync has nothing left to sleep.
            Thread.sleep(120);
            begin = System.nanoTime();
            NovaFPSControl.vsync();
            assertTrue("a late frame doesn't wait", System.nanoTime() - begin < 50000000L);
        }
        finally
        {
            // Puts the rate back to 60 so later tests don't run at 10 fps.
            control.changePreferredFPS(60);
        }
    }
}
