/*
 * Tests the push path. A GCM message goes to the game while the activity is in front, and becomes
 * a system notification once the activity is paused. A token refresh starts
 * NovaRegistrationIntentService, which registers the token and sets the "sentTokenToServer" flag.
 * The activity's receiver reads that flag when "registrationComplete" is broadcast.
 */
package com.ralverio.invizimalsboth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NovaPushTest
{
    private ActivityController<NovaActivity> controller;

    @Before
    public void launch() throws Exception
    {
        // LocalBroadcastManager keeps the first test's Application, and its receivers, in a static
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the singleton makes the next getInstance bind to this test's application, so
        // the activity's receiver is registered where the broadcast is sent.
        instance.set(null, null);
        controller = Robolectric.buildActivity(NovaActivity.class).setup();
    }

    private static void receive(String message)
    {
        // Built like a GCM delivery: a topic sender and the text under "message", handed to the
        // listener service through startCommand.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "/topics/news").putExtra("message", message);
        Robolectric.buildService(NovaGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static NotificationManager notifications()
    {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messageInFrontGoesToTheGame()
    {
        receive("Daily reward");
        assertTrue(Engine.received("sendNotification(Daily reward)"));
        // While in front, the message goes to the engine and no notification is posted.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void messageInTheBackgroundIsNotified()
    {
        // After pause, the same message becomes notification 0 with the message as its text, and
        // the engine gets nothing.
        controller.pause();
        receive("Daily reward");
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("Daily reward", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(Engine.received("sendNotification(Daily reward)"));
    }

    @Test
    public void refreshedTokenIsRegistered()
    {
        Context context = RuntimeEnvironment.getApplication();
        // A token refresh only starts the registration service. The test then runs that service
        // itself.
        Robolectric.buildService(NovaIDListenerService.class).create().startCommand(0, 1);
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NovaRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // handleIntent runs onHandleIntent on the test thread, so the token is sent before the
        // next line.
        Robolectric.buildIntentService(NovaRegistrationIntentService.class, registration).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        String call = Engine.calls().get(Engine.calls().size() - 1);
        // The registered token ends with the scope "GCM" and the sender id string.
        assertTrue(call, call.matches("sendRegistrationToServer\\(.+:GCM:YOUR_GCM_SENDER_ID\\)"));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        assertTrue(preferences.getBoolean("sentTokenToServer", false));
        // On success, nothing is logged under this tag.
        assertTrue(Engine.logs("invizimals6").isEmpty());

        // the activity's receiver reads that flag on registrationComplete: unset, it reports an error
        preferences.edit().putBoolean("sentTokenToServer", false).commit();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("registrationComplete"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver's error message is the first entry logged under the tag.
        assertEquals("GCM Token Google Services error!", Engine.logs("invizimals6").get(0));
    }
}
