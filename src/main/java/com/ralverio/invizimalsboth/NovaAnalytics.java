/*
 * Forwards analytics calls to the Omniata SDK through static methods that share one configuration.
 * initializeAnalytics stores the API key, organisation and session uuid. It then initialises the
 * SDK with NovaActivity.activity and records a load event, so it must run before the tracking
 * calls. setTrackEventJSONParams and setTrackPurchase log their arguments, then send an event or a
 * revenue record. A JSON error drops that call without reporting it.
 */
package com.ralverio.invizimalsboth;

import com.omniata.android.sdk.Omniata;

import org.json.JSONException;
import org.json.JSONObject;

//
// Class NovaAnalytics.
//
public class NovaAnalytics 
{
    private static String GA_TAG = "NovaAnalytics";
    private static String apiKey = "YOUR_API_KEY";
    private static String novarama_user_id_dev ="example_test_2";
    private static String org = "example_org";
    private static String uuid;
	private static String last_screen; 
	
	public static void initializeAnalytics(String aapiKey, String aorg, String auuid) 
	{
		apiKey = aapiKey;
		org = aorg;
		uuid = auuid;
		
		NovaActivity.printLogInfo(GA_TAG, "Start a new session uuid " + uuid);
		
		// Initializes the SDK
		Omniata.initialize(NovaActivity.activity, apiKey, uuid, org);
		Omniata.trackLoad();
	}
	
	public static void setTrackEventJSONParams(String event_name, String json_data, int dummy) 
	{
        NovaActivity.printLogInfo(GA_TAG, "Set setTrackEventJSONParams event:" + event_name + ", json_data:" + json_data);
        try {
        	// An empty string sends the bare event. Text that is not valid JSON makes the
        	// constructor throw JSONException, so nothing is tracked. A null json_data throws
        	// NullPointerException, which reaches the caller.
        	if ( json_data.length() > 0 ) {
        		JSONObject parameters = new JSONObject(json_data);
        		// parameters: JSON object describing additional parameters of the event
        		Omniata.track(event_name, parameters);
        	} else {
        		Omniata.track(event_name);
        	}
        }
        catch (JSONException e) {
        	return;
        }
	}
	
	public static void setTrackPurchase(String product_name, String currency_code, int quantity, double price) 
	{
        NovaActivity.printLogInfo(GA_TAG, "Set setTrackPurchase product:" + product_name + ", quantity:" + quantity + ", price:" + price + ", currency_code: " + currency_code);
        
        try {
	        JSONObject parameters = new JSONObject();
	        // Only the product name goes into the extra parameters. Price is the revenue amount,
	        // and quantity appears only in the log line.
	        parameters.put("product_name", product_name);

	        // Track revenue.
	        Omniata.trackRevenue(price, currency_code, parameters);
        }
        catch (JSONException e) {
        	return;
        }
	}
}
