package com.omniata.android.sdk;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Omniata analytics SDK (not served, and its server can't be had): each tracked
 * event is logged (tag Omniata) with its name, the user and its parameters.
 */
public class Omniata
{
    private static final String TAG = "Omniata";
    private static String user_id;

    public static void initialize(Activity activity, String api_key, String user_id, String org)
    {
        Omniata.user_id = user_id;
        Log.i(TAG, "initialize api_key=" + api_key + " org=" + org + " user=" + user_id);
    }

    public static void trackLoad()
    {
        track("load");
    }

    public static void track(String event_type)
    {
        track(event_type, new JSONObject());
    }

    public static void track(String event_type, JSONObject parameters)
    {
        Log.i(TAG, "track " + event_type + " user=" + user_id + " " + parameters);
    }

    public static void trackRevenue(double total, String currency_code, JSONObject parameters) throws JSONException
    {
        JSONObject revenue = new JSONObject(parameters.toString());
        revenue.put("total", total);
        revenue.put("currency_code", currency_code);
        track("revenue", revenue);
    }
}
