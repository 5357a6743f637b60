/*
 * Runs on an IntentService worker thread. It asks Play services' InstanceID for a token, passes
 * the token to the native side, and records in default SharedPreferences whether that worked. It
 * then broadcasts "registrationComplete" locally, whether or not it succeeded, so a listener can
 * read the flag.
 */
package com.ralverio.invizimalsboth;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this app's GCM token, hands it to the native side and tells NovaActivity's receiver through
 * "sentTokenToServer" and the "registrationComplete" broadcast.
 */
public class NovaRegistrationIntentService extends IntentService
{
    private static final String TAG = "invizimals6";

    public NovaRegistrationIntentService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // The token is requested for the sender id string resource with scope "GCM". It is
            // fine to block here because this is the worker thread.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM");
            NovaActivity.printLogInfo(TAG, "GCM Registration Token: " + token);
            NovaLib.sendRegistrationToServer(token);
            preferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (IOException e) {
            // An IOException from getToken leaves the token unsent, and the flag records false.
            preferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Sent in both outcomes, after the flag is written with apply.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
