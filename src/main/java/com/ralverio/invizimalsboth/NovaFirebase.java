/*
 * Connects to a Firebase Realtime Database through the legacy com.firebase.client SDK to look up,
 * consume and reset redeemable cards, and reports most outcomes to the game's logic layer as named
 * messages with JSON payloads through NovaLib. init must set the Android context first. doLogin
 * then builds the database URL from an app name, watches the .info/connected node and signs in
 * with user and password on each connect, which sets the shared static connected and authenticated
 * flags. The card operations check those flags through isFirebaseReady before reading or writing
 * the node at firebase_url + card_id. consumeCard stamps a server time under dt_<app_id> and then
 * writes an hourly log entry, while doLogoff detaches listeners, goes offline and clears the
 * shared state.
 */
package com.ralverio.invizimalsboth;

import android.content.Context;

import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ServerValue;
import com.firebase.client.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so the process holds at most one database URL and one login session at a
 * time.
 */
public class NovaFirebase {

    private static String TAG = "firebase";

    /**
     * Holds the last value seen on .info/connected; connected_listener writes it and doLogoff
     * clears it.
     */
    private static boolean is_connected = false;
    /**
     * Guards doLogin so the connection listener is attached only once until doLogoff resets it.
     */
    private static boolean initialized = false;
    /**
     * Written by the auth callbacks in doLogin; isFirebaseReady needs this and is_connected both
     * true.
     */
    private static boolean is_authenticated = false;
    /**
     * Root URL with a trailing slash, so paths such as a card id are appended directly; it is
     * empty before doLogin and after doLogoff.
     */
    private static String firebase_url = "";

    /**
     * These negative codes are sent as error_type in the JSON payloads, so a receiver can tell
     * failure kinds apart by value.
     */
    private static int REDEEM_CARD_ERROR_NO_AUTHENTICATED       = -5;
    private static int REDEEM_CARD_ERROR_NO_CONNECTION          = -4;
    private static int REDEEM_CARD_ERROR_CARD_UNKNOWN           = -3;//Cuando hay un error al consumir la tarjeta
    private static int REDEEM_CARD_ERROR_CARD_ALREADY_CONSUMED  = -2;
    private static int REDEEM_CARD_ERROR_CARD_NOT_FOUND         = -1;


    /**
     * Kept so a repeated getCardInfo or consumeCard call can detach the previous listener before
     * making a new one, and so doLogoff can drop it.
     */
    private static ValueEventListener get_card_info_listener = null;
    private static ValueEventListener consume_card_listener = null;
    /**
     * Kept so doLogoff can detach this listener from .info/connected.
     */
    private static ValueEventListener connected_listener = null;

    /**
     * The legacy client needs the Android context before any Firebase reference is created, so
     * this must run before doLogin.
     */
    public static void init(Context context) {
        // Initialize Firebase
        Firebase.setAndroidContext(context);
    }

    /**
     * Only the first call before doLogoff builds the URL and attaches the listener, so a different
     * app_name, user or pwd passed later is ignored until doLogoff. Every call ends with goOnline,
     * which undoes an earlier goOffline.
     */
    public static void doLogin(String app_name, final String user, final String pwd) {

        if (!initialized) {

            firebase_url = "https://" + app_name + ".firebaseio.com/";

            // .info/connected is a special node whose boolean value follows the client's
            // connection state.
            Firebase firebase_ref = new Firebase(firebase_url + ".info/connected");

            // This listener stays attached until doLogoff, so it fires on every connect and
            // disconnect. Each reconnect runs authWithPassword again and posts login_success or
            // login_failed again.
            connected_listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    boolean connected = snapshot.getValue(Boolean.class);
                    if (connected) {
                        NovaActivity.printLogDebug(TAG, "connected");

                        // Auth is requested on the root reference, and the legacy client applies
                        // it to the whole connection.
                        Firebase firebase_root = new Firebase(firebase_url);
                        Firebase.AuthResultHandler authResultHandler = new Firebase.AuthResultHandler() {
                            @Override
                            public void onAuthenticated(AuthData authData) {
                                NovaActivity.printLogDebug(TAG, "Authenticated successfully with payload authData");
                                is_authenticated = true;
                                NovaLib.logicBoxPostMsg("redeem_card.login_success");
                            }

                            @Override
                            public void onAuthenticationError(FirebaseError firebaseError) {
                                NovaActivity.printLogDebug(TAG, "Authenticated failed with error firebaseError");
                                is_authenticated = false;
                                try {
                                    JSONObject json_data = new JSONObject();
                                    json_data.put("error_type", REDEEM_CARD_ERROR_NO_AUTHENTICATED);
                                    json_data.put("error_desc", "Authenticated failed to firebase");
                                    // This uses the same login_failed message name as the offline
                                    // branch below, and error_type -5 against -4 tells the two
                                    // cases apart.
                                    NovaLib.logicBoxPostMsgWithString("redeem_card.login_failed", json_data.toString());
                                } catch (JSONException e) {
                                    // JSONObject.put throws only for a null key or a non-finite
                                    // number, and neither occurs here, so the checked exception is
                                    // wrapped unchecked.
                                    throw new RuntimeException(e);
                                }
                            }
                        };

                        // This runs on each true value, so every reconnect signs in again and
                        // posts a fresh success or failure message.
                        firebase_root.authWithPassword(user, pwd, authResultHandler);
                    } else {
                        NovaActivity.printLogDebug(TAG, "not connected");
                        try {
                            JSONObject json_data = new JSONObject();
                            json_data.put("error_type", REDEEM_CARD_ERROR_NO_CONNECTION);
                            json_data.put("error_desc", "Not connected to firebase");
                            NovaLib.logicBoxPostMsgWithString("redeem_card.login_failed", json_data.toString());
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    // This is set after the messages are posted. isFirebaseReady also needs
                    // is_authenticated, which turns true only later when onAuthenticated fires; a
                    // disconnect clears only is_connected.
                    is_connected = connected;
                }

                @Override
                public void onCancelled(FirebaseError error) {
                    NovaActivity.printLogDebug(TAG, "onCancelled!!");
                }
            };
            firebase_ref.addValueEventListener(connected_listener);

            // This is set only after the listener is attached.
            initialized = true;

        }

        Firebase.goOnline();

    }

    /**
     * Does nothing unless doLogin has run. It detaches the stored listeners, disconnects the
     * client and resets all three flags and the URL, so the next doLogin sets everything up again.
     */
    public static void doLogoff() {

        if (initialized) {

            Firebase firebase_ref = new Firebase(firebase_url + ".info/connected");

            if (get_card_info_listener != null) {
                firebase_ref.removeEventListener(get_card_info_listener);
                get_card_info_listener = null;
            }

            if (consume_card_listener != null) {
                firebase_ref.removeEventListener(consume_card_listener);
                consume_card_listener = null;
            }

            firebase_ref.removeEventListener(connected_listener);
            // After this the client stays offline until doLogin or isFirebaseReady calls goOnline.
            Firebase.goOffline();

            is_connected = false;
            is_authenticated = false;
            initialized = false;
            firebase_url = "";

        }

    }

    public static boolean isFirebaseConnected() {
        return is_connected;
    }

    /**
     * This stays true after a disconnect until doLogoff or a failed re-authentication, which is
     * why isFirebaseReady checks it together with is_connected.
     */
    public static boolean isFirebaseAuthenticated() {
        return is_authenticated;
    }

    /**
     * Unlike the other card operations, this one does not call isFirebaseReady and posts no
     * messages, so results reach only the debug log. It reads the card once and, if the card
     * exists, overwrites the whole node with just its id. That drops every dt_<app_id> consumption
     * child, so every app can consume the card again.
     */
    public static void resetAllCardInfo(String card_id) {

        final Firebase card_fireobj = new Firebase(firebase_url + card_id);

        card_fireobj.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, Object> json_data;

                if (snapshot.exists()) {

                    // The cast assumes id is stored as a string.
                    String item_id = (String)snapshot.child("id").getValue();

                    json_data = new HashMap<String, Object>();
                    json_data.put("id", item_id);

                    // setValue replaces the node's whole contents; updateChildren would keep the
                    // other children.
                    card_fireobj.setValue(json_data, new Firebase.CompletionListener() {
                        @Override
                        public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                            if (firebaseError != null) {
                                NovaActivity.printLogDebug(TAG, "Data could not be saved. " + firebaseError.getMessage());
                            } else {
                                NovaActivity.printLogDebug(TAG, "Data saved successfully.");
                            }
                        }
                    });

                } else {
                    NovaActivity.printLogDebug(TAG, "Card not exists");

                }
            }

            // A cancelled read leaves the card untouched and reports nothing.
            @Override
            public void onCancelled(FirebaseError error) {

            }
        });
    }

    /**
     * Removes only the dt_<app_id> child. For card ABC and app 7 it deletes ABC/dt_7, so
     * consumeCard for app 7 passes its check again while other apps' entries stay. It posts
     * reset_card_by_app_success or reset_card_by_app_error, each with card_id and app_id.
     */
    public static void resetCardInfoByApp(final String card_id, final String app_id) {
        NovaActivity.printLogDebug(TAG, "getCardInfo");

        // When not ready, isFirebaseReady has already posted reset_card_by_app_error with code -4
        // and called goOnline.
        boolean is_ready = isFirebaseReady("redeem_card.reset_card_by_app_error", card_id, app_id);

        if (is_ready) {

            Firebase myFirebaseRef = new Firebase(firebase_url + card_id + "/dt_" + app_id);

            myFirebaseRef.removeValue(new Firebase.CompletionListener() {
                @Override
                public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                    if (firebaseError != null) {
                        NovaActivity.printLogDebug(TAG, "Data could not be reset. " + firebaseError.getMessage());
                        try {
                            JSONObject json_data = new JSONObject();
                            json_data.put("error_type", REDEEM_CARD_ERROR_CARD_UNKNOWN);
                            json_data.put("card_id", card_id);
                            json_data.put("app_id", app_id);
                            json_data.put("error_desc", "Error trying to reset card");
                            NovaLib.logicBoxPostMsgWithString("redeem_card.reset_card_by_app_error", json_data.toString());
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    } else {

                        NovaActivity.printLogDebug(TAG, "Data reset successfully.");
                        try {
                            JSONObject json_data = new JSONObject();
                            json_data.put("card_id", card_id);
                            json_data.put("app_id", app_id);
                            NovaLib.logicBoxPostMsgWithString("redeem_card.reset_card_by_app_success", json_data.toString());
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }

                    }
                }
            });

        }
    }

    /**
     * Reads the card node once. It posts get_info_success with the whole node as JSON, or
     * get_info_error with -1 when the node is absent or -3 when the read is cancelled.
     */
    public static void getCardInfo(final String card_id) {
        NovaActivity.printLogDebug(TAG, "getCardInfo");

        // An empty app_id keeps app_id out of the error payload that isFirebaseReady builds.
        boolean is_ready = isFirebaseReady("redeem_card.get_info_error", card_id, "");

        if (is_ready) {

            Firebase myFirebaseRef = new Firebase(firebase_url + card_id);

            // Drops any listener left from an earlier call, so the field tracks only the newest
            // request.
            if (get_card_info_listener != null) {
                myFirebaseRef.removeEventListener(get_card_info_listener);
                get_card_info_listener = null;
            }

            get_card_info_listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    try {
                        if (snapshot.exists()) {
                            // The node maps child keys such as id and dt_<app_id> to values. The
                            // dt_ children that consumeCard writes hold numeric timestamps, not
                            // strings, and JSONObject accepts both.
                            Map<String, String> json_map = (Map<String, String>) snapshot.getValue();

                            JSONObject json = new JSONObject(json_map);
                            NovaActivity.printLogDebug(TAG, "getCardInfo map: " + json.toString());

                            NovaLib.logicBoxPostMsgWithString("redeem_card.get_info_success", json.toString());
                        } else {
                            JSONObject json_data = new JSONObject();
                            json_data.put("error_type", REDEEM_CARD_ERROR_CARD_NOT_FOUND);
                            json_data.put("card_id", card_id);
                            json_data.put("error_desc", "Error card doesn't exist!");
                            NovaActivity.printLogDebug(TAG, "getCardInfo map error: " + json_data.toString());
                            NovaLib.logicBoxPostMsgWithString("redeem_card.get_info_error", json_data.toString());
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                }

                @Override
                public void onCancelled(FirebaseError error) {
                    try {
                        JSONObject json_data = new JSONObject();
                        json_data.put("error_type", REDEEM_CARD_ERROR_CARD_UNKNOWN);
                        json_data.put("card_id", card_id);
                        json_data.put("error_desc", "Unknown error reading card info");
                        NovaLib.logicBoxPostMsgWithString("redeem_card.get_info_error", json_data.toString());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            };

            // A single-value listener fires once with the current data and then detaches itself.
            myFirebaseRef.addListenerForSingleValueEvent(get_card_info_listener);
        }

    }

    /**
     * Formats the device's local time as day-month-year followed by 24-hour hour and minute, using
     * the default time zone and locale.
     */
    public static String getCurrentTimeStamp(){
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        return strDate;
    }

    /**
     * Reads the card once. It counts the card as consumed for app_id when dt_<app_id> holds a
     * number or a string; otherwise it writes a server timestamp there and then logs the
     * consumption. It posts consume_card_success with card_id, app_id and id, or
     * consume_card_error with -1, -2 or -3.
     */
    public static void consumeCard(final String card_id, final String app_id) {
        NovaActivity.printLogDebug(TAG, "consumeCard");

        boolean is_ready = isFirebaseReady("redeem_card.consume_card_error", card_id, app_id);

        if (is_ready) {

            final Firebase myFirebaseRef = new Firebase(firebase_url + card_id);

            if (consume_card_listener != null) {
                myFirebaseRef.removeEventListener(consume_card_listener);
                consume_card_listener = null;
            }

            consume_card_listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    try {
                        if (snapshot.exists()) {
                            // Each app has its own key, so one card can be consumed once per
                            // app_id; for app 7 the check reads dt_7.
                            String dt_key = "dt_" + app_id;

                            final String item_id = (String)snapshot.child("id").getValue();

                            boolean has_value = false;

                            // A missing child gives null, which matches neither branch, so
                            // has_value stays false. A value of any other type, such as a nested
                            // map or a boolean, is also treated as not yet consumed.
                            if (snapshot.child(dt_key).getValue() instanceof Long) {
                                NovaActivity.printLogInfo(TAG, "Consume Date is Long");
                                Long dt_value = (Long) snapshot.child(dt_key).getValue();
                                has_value = (dt_value != null);
                            } else if(snapshot.child(dt_key).getValue() instanceof String) {
                                NovaActivity.printLogInfo(TAG, "Consume Date is String");
                                String dt_value = (String) snapshot.child(dt_key).getValue();
                                has_value = (dt_value != null);
                            }

                            if (!has_value) {

                                Map<String, Object> json_data = new HashMap<String, Object>();

                                // using Firebase "Server Values" to store the server-side time of the consumption
                                json_data.put(dt_key, ServerValue.TIMESTAMP);

                                // updateChildren changes only dt_key and leaves id and other apps'
                                // entries in place. The server replaces the TIMESTAMP placeholder
                                // with its own time in milliseconds.
                                myFirebaseRef.updateChildren(json_data, new Firebase.CompletionListener() {
                                    @Override
                                    public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                                        try {
                                            if (firebaseError != null) {
                                                NovaActivity.printLogDebug(TAG, ">>>FirebaseHelper<<< Consume card " + card_id + " in the app " + app_id + " error updating data!");
                                                NovaActivity.printLogDebug(TAG, "Data could not be saved. " + firebaseError.getMessage());
                                                JSONObject json_data = new JSONObject();
                                                json_data.put("error_type", REDEEM_CARD_ERROR_CARD_UNKNOWN);
                                                json_data.put("card_id", card_id);
                                                json_data.put("app_id", app_id);
                                                json_data.put("error_desc", "Unknown error updating card info");
                                                NovaLib.logicBoxPostMsgWithString("redeem_card.consume_card_error", json_data.toString());
                                            } else {
                                                NovaActivity.printLogDebug(TAG, ">>>FirebaseHelper<<< Consume card " + card_id + " in the app " + app_id + " success!");

                                                // The log entry is written asynchronously and its
                                                // result is only logged, so the success message
                                                // below does not wait for it.
                                                saveDateConsumeCard(app_id, card_id);

                                                JSONObject json_data = new JSONObject();
                                                json_data.put("card_id", card_id);
                                                json_data.put("app_id", app_id);
                                                // The card's id child, read from the snapshot before
                                                // the update, is echoed back to the receiver.
                                                json_data.put("id", item_id);
                                                NovaLib.logicBoxPostMsgWithString("redeem_card.consume_card_success", json_data.toString());
                                            }
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                });

                            } else {
                                // A dt_ value already exists, so nothing is written and error -2
                                // is posted.
                                NovaActivity.printLogDebug(TAG, ">>>FirebaseHelper<<< Consume card " + card_id + " in the app " + app_id + " already consumed!");

                                JSONObject json_data = new JSONObject();
                                json_data.put("error_type", REDEEM_CARD_ERROR_CARD_ALREADY_CONSUMED);
                                json_data.put("card_id", card_id);
                                json_data.put("app_id", app_id);
                                json_data.put("error_desc", "Error card already consumed");
                                NovaLib.logicBoxPostMsgWithString("redeem_card.consume_card_error", json_data.toString());
                            }
                        } else {

                            // The card node is absent, so error -1 is posted.
                            NovaActivity.printLogDebug(TAG, ">>>FirebaseHelper<<< Consume card " + card_id + " in the app " + app_id + " already error card doesn't exist!");

                            JSONObject json_data = new JSONObject();
                            json_data.put("error_type", REDEEM_CARD_ERROR_CARD_NOT_FOUND);
                            json_data.put("card_id", card_id);
                            json_data.put("app_id", app_id);
                            json_data.put("error_desc", "Error card doesn't exist!");
                            NovaLib.logicBoxPostMsgWithString("redeem_card.consume_card_error", json_data.toString());

                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

                // A cancelled read is reported as -3, with the same message name as the update
                // failure.
                @Override
                public void onCancelled(FirebaseError error) {
                    try {
                        JSONObject json_data = new JSONObject();
                        json_data.put("error_type", REDEEM_CARD_ERROR_CARD_UNKNOWN);
                        json_data.put("card_id", card_id);
                        json_data.put("app_id", app_id);
                        json_data.put("error_desc", "Unknown error reading card info");
                        NovaLib.logicBoxPostMsgWithString("redeem_card.consume_card_error", json_data.toString());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            };

            myFirebaseRef.addListenerForSingleValueEvent(consume_card_listener);
        }

    }

    /**
     * Records the consumption under consumed_cards_<app_id>/<yyyyMMdd>/<HH>/<card_code>, with a
     * server timestamp as the value. The day and hour buckets come from the device clock corrected
     * by the server offset and are formatted in the device's default time zone. For example, a
     * local time of 10:59:59.000 with an offset of +1500 ms gives 11:00:00.500, so the entry goes
     * in hour 11, not 10.
     */
    private static void saveDateConsumeCard(final String app_id, final String card_code) {

        Firebase offsetRef = new Firebase(firebase_url + ".info/serverTimeOffset");
        // The offset is read once, so the entry is written once.
        offsetRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The offset is server time minus local time in milliseconds, so adding it to the
                // local clock estimates the server clock.
                Long offset = snapshot.getValue(Long.class);
                long estimatedServerTimeMs = System.currentTimeMillis();
                Date server_date = new Date(offset.longValue() + estimatedServerTimeMs);
                SimpleDateFormat dt1 = new SimpleDateFormat("yyyyMMdd");
                String str_date = dt1.format(server_date);
                SimpleDateFormat dt2 = new SimpleDateFormat("HH");
                String str_hour = dt2.format(server_date);

                // card_code is the leaf key, so writing the same card again for the same app in
                // the same hour overwrites the earlier entry.
                Firebase myFirebaseRef = new Firebase(firebase_url + "consumed_cards_" + app_id + "/" + str_date + "/" + str_hour + "/" + card_code);

                myFirebaseRef.setValue(ServerValue.TIMESTAMP, new Firebase.CompletionListener() {
                    @Override
                    public void onComplete(FirebaseError firebaseError, Firebase firebase) {
                        if (firebaseError != null) {
                            NovaActivity.printLogDebug(TAG, "Data could not be saved. " + firebaseError.getMessage());
                        } else {
                            NovaActivity.printLogDebug(TAG, "Data saved successfully.");
                        }
                    }
                });
            }
            @Override
            public void onCancelled(FirebaseError error) {
                NovaActivity.printLogInfo(TAG, "Listener was cancelled");
            }
        });
    }

    /**
     * Returns true only when both flags are set. Otherwise it posts callback_name with error -4,
     * even when only authentication is missing, and adds app_id only when it is non-empty. app_id
     * must not be null because its length is read.
     */
    public static boolean isFirebaseReady(String callback_name, String card_id, String app_id) {

        boolean result = ((isFirebaseConnected()) && (isFirebaseAuthenticated()));

        if (!result) {
            try {
                JSONObject json_data = new JSONObject();
                json_data.put("error_type", REDEEM_CARD_ERROR_NO_CONNECTION);
                json_data.put("card_id", card_id);
                if (app_id.length() > 0) {
                    json_data.put("app_id", app_id);
                }
                json_data.put("error_desc", "No connection to firebase");
                NovaLib.logicBoxPostMsgWithString(callback_name, json_data.toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            // This asks the client to reconnect, so the connection listener can sign in again and
            // a later call may succeed.
            Firebase.goOnline();
        }

        return result;
    }


}
