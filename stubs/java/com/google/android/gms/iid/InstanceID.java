package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google's InstanceID (play-services-iid is not served): this app instance keeps a
 * random id, and its token for a sender and scope is made from it.
 */
public class InstanceID
{
    private final SharedPreferences preferences;

    private InstanceID(Context context)
    {
        preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context)
    {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException
    {
        String id = preferences.getString("id", null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).apply();
        }
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
