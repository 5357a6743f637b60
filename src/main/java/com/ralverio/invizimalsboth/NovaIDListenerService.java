package com.ralverio.invizimalsboth;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class NovaIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "invizimals6";

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // A refreshed token has to be registered again, and NovaRegistrationIntentService is
        // started to do that.
        NovaActivity.printLogInfo(TAG, "GCM onTokenRefresh");
        // Register again through the registration service.
        Intent intent = new Intent(this, NovaRegistrationIntentService.class);
        startService(intent);
    }
}
