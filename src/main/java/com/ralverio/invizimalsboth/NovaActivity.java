/*
 * Hosts the game as one full-screen Android activity. It gathers device, storage, locale and
 * hardware details, passes them to the native NovaLib layer, and shows a loading view until a
 * later call switches to the main game view. onCreate must run first, because it fills the static
 * fields (activity, context, views, billing helper) that the static methods below depend on. The
 * lifecycle callbacks forward pause and resume to the game view and NovaLib, keep the registration
 * receiver registered only while the activity is resumed, and keep the navigation bar hidden. All
 * billing goes through one static IabHelper: a SKU query caches the returned Inventory, and the
 * restore, consume and already-owned purchase paths later read that cache.
 */
package com.ralverio.invizimalsboth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class NovaActivity extends Activity
{
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private SharedPreferences preferences;
    private String registration_id;
    private AtomicInteger message_id = new AtomicInteger();
    private String display_message;
    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	
	/**
	 * These are static so the static view-switching methods can reach them; createMainView fills
	 * them, so they stay null until onCreate has run.
	 */
	public static NovaLoadingView loading_view;
	public static View base_view;
	public static ImageView loading_image;
	public static NovaMainView main_view;
	/**
	 * Single billing helper shared by every static billing method. It is created in onCreate, then
	 * disposed and set to null in onDestroy.
	 */
	private static IabHelper mHelper;
	/**
	 * Set as the last step of onCreate and used by buyIAPItem as the activity that launches the
	 * purchase flow.
	 */
	private static NovaActivity instance;
	/**
	 * Last Inventory cached by processIAPItems, null until the first successful query. It is read
	 * by restoreOwnedPurchases, consumeOwnedPurchases and the already-owned branch of buyIAPItem.
	 */
	private static Inventory inventory_items;
	

	private static String TAG = "invizimals6";

    private static final String internal_invizimals6_path = "/invizimals6/data";
    /**
     * Both public paths stay null until onCreate builds them: the internal one under the app's
     * files directory, the external one under the external storage root.
     */
    public static String internal_storage_path = null;
    private static final String external_invizimals6_path = "/novarama/invizimals6/data";
    public static String external_storage_path = null;
    private static final String external_download_storage_path = "/novarama/invizimals6/downloads";
    private static final String external_temp_storage_path = "/novarama/invizimals6/cached";


    /**
     * Request code passed to launchPurchaseFlow in buyIAPItem.
     */
    static final int RC_REQUEST = 10001;

    private static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";


	/**
	 * Set right after super.onCreate. context holds the application context, so it outlives this
	 * activity instance.
	 */
	public static NovaActivity activity = null;
	public static Context context = null;
	private static boolean show_advert_requested = false;

    public View current_view;
	
    /**
     * Created once in onCreate and reused by every hideNavigationBarDelayed call, so that method
     * needs onCreate to have run first.
     */
    private Handler handler;
    private Runnable hide_navigation_bar_function;
    
    /**
     * Fallback OBB version that onCreate uses when the package version code is 10000 or lower.
     */
    public static final int aobb_version = 17;
	public static final NovaActivityCallbacks nova_activ_s = new NovaActivityCallbacks();


    /**
     * Runs all one-time setup in a fixed order: window flags before any content view, the static
     * activity and context before anything reads context, and storage paths and device data before
     * NovaLib is initialised. createMainView must also run before setCurrentView, since base_view
     * is only assigned there.
     */
    @Override
    protected void onCreate(Bundle icicle)
    {
    	printLogDebug(TAG, "NovaActivity::onCreate!");

        // Remove title bar
		// The title bar must be removed before any content view is set; setCurrentView further
		// down calls setContentView, so this request has to stay ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Remove notification bar
        printLogDebug(TAG, "SET THE ANDROID JAVA WINDOWS FLAGS!");

        // Fullscreen hides the status bar and keep-screen-on stops the display from dimming during
        // play; both are window flags set before any content is attached.
        this.getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Call parent onCreate
        super.onCreate(icicle);
        
        // The locale lookup below reads the static context, so these assignments must come before
        // it.
        NovaActivity.activity = this;
        NovaActivity.context = this.getApplicationContext();

        // Google Play Services
        // Registering BroadcastReceiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    NovaActivity.printLogDebug(TAG,"GCM Token Google Services sended!");
                } else {
                    Log.e(TAG, "GCM Token Google Services error!");
                }
            }
        };

        // The registration service starts only when checkPlayServices reports SUCCESS; every other
        // result shows a dialog instead and skips registration.
        if (checkPlayServices()) {
            printLogDebug(TAG, "GCM new Intent RegistrationIntentService!");
            Intent intent = new Intent(this, NovaRegistrationIntentService.class);
            startService(intent);
        }


        // Initialize the IabHelper object
		printLogDebug(TAG, "Iab before init IabHelper!");
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);
		printLogDebug(TAG, "Iab after init IabHelper!");

		// Setup completes asynchronously and the listener ignores its IabResult, so onCreate
		// carries on without waiting for billing to be ready.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
			printLogDebug(TAG, "Iab startSetup!");
			}
		});
        

        // Get storage paths
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		printLogDebug(TAG, "System Info: root: " + root);
        
		// Global language
		String language;		
		// Only the language code is kept, for example "es" for a Spanish locale, without the
		// country part.
		Locale locale = context.getResources().getConfiguration().locale;
		language = locale.getLanguage();
		printLogDebug(TAG, "System Info: language: " + language);


        // Get the application package name and version
        String package_name = getPackageName();
        int obb_version = 0;

        //Version 17 before 10017
        PackageInfo pinfo = null;

        try {
            pinfo = this.getPackageManager().getPackageInfo(package_name, 0);
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Worked example: version code 10020 gives OBB version 10017, while version code 17, or a
        // failed package lookup, gives aobb_version, which is 17.
        if (pinfo!=null && pinfo.versionCode > 10000) {
            obb_version = 10017;
            printLogDebug(TAG, "Version Code Hello: " + pinfo.versionCode);
        } else {
            obb_version = aobb_version;
        }


		printLogDebug(TAG, "Internal Absolute " + this.getFilesDir().getAbsolutePath());
		printLogDebug(TAG, "External Absolute " + Environment.getExternalStorageDirectory().getAbsolutePath());

        internal_storage_path = this.getFilesDir().getAbsolutePath() + internal_invizimals6_path;
        external_storage_path = Environment.getExternalStorageDirectory().getAbsolutePath() + external_invizimals6_path;

        // mkdirs creates the whole external data chain, including the shared parent folders. The
        // downloads and cached folders below use mkdir, which creates no missing parents, so they
        // rely on this call coming first. The internal path is only built, not created.
        File invizimals6_path = new File(external_storage_path);
        invizimals6_path.mkdirs();

        String download_storage_path = Environment.getExternalStorageDirectory().getAbsolutePath() + external_download_storage_path;

        invizimals6_path = new File(download_storage_path);
        invizimals6_path.mkdir();

        String temp_storage_path = Environment.getExternalStorageDirectory().getAbsolutePath() + external_temp_storage_path;

        invizimals6_path = new File(temp_storage_path);
        invizimals6_path.mkdir();


		// Get device data
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		String device_name;
		// startsWith is case-sensitive. For example, manufacturer "acme" with model "acme T1"
		// gives "Acme T1", and manufacturer "acme" with model "T1" also gives "Acme T1".
		if (model.startsWith(manufacturer)) {
			device_name = capitalize(model);
		} else {
			device_name = capitalize(manufacturer) + " " + model;
		}
				
		String device_id = android.provider.Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		String user_name = getUsername();

        // getUsername returns null when no usable Google account name exists; a single space is
        // passed instead so NovaLib never receives null for the user name.
        if(user_name==null) {
            user_name = " ";
            printLogDebug(TAG, "System Info: UNDEFINED USER");
        }
			
		String os_version = android.os.Build.VERSION.RELEASE;

		int cpu_min_freq = NovaSystemUtils.getCPUFrequencyMin();
		printLogDebug(TAG, "System Info: cpu_min_freq: " + cpu_min_freq);

		int cpu_max_freq = NovaSystemUtils.getCPUFrequencyMax();
		printLogDebug(TAG, "System Info: cpu_max_freq: " + cpu_max_freq);

		int num_cores = NovaSystemUtils.getNumberOfCores();
		printLogDebug(TAG, "System Info: num_cores: " + num_cores);

		long free_memory = NovaSystemUtils.getFreeMemory();
		printLogDebug(TAG, "System Info: free_memory: " + free_memory);

		long max_memory = NovaSystemUtils.getMaxMemory();
		printLogDebug(TAG, "System Info: max_memory: " + max_memory);

		long taken_memory = NovaSystemUtils.getMemoryTaken();
		printLogDebug(TAG, "System Info: taken_memory: " + taken_memory);

		long total_mem = NovaSystemUtils.getTotalMem();
		printLogDebug(TAG, "System Info: total_mem: " + total_mem);

        int version_code = pinfo.versionCode;

		
		// The context has to reach NovaLib before initApp; initProfile then passes the hardware
		// figures gathered above.
		NovaLib.initContext(NovaActivity.context);

        NovaLib.initApp(device_id, user_name, device_name, ("Android " + os_version), this.getAssets(),
        		external_storage_path, download_storage_path, temp_storage_path,  internal_storage_path,
                root, package_name, obb_version, version_code, language);

		NovaLib.initProfile(manufacturer, model, cpu_min_freq, cpu_max_freq, num_cores, free_memory, total_mem, taken_memory);

        // Create Layouts
        createMainView();
                
        
        this.handler = new Handler();     
        this.hide_navigation_bar_function = new Runnable()
        {
            public void run()
            {
            	hideNavigationBar();
            }
        };
        
        // base_view is inflated by createMainView just above, so this call has to stay after it.
        this.setCurrentView(base_view);

        // Initialize Input
        NovaInput.init(context);
        
        //Firebase
        NovaFirebase.init(NovaActivity.context);
         
		// Set last, so buyIAPItem has an activity to launch from only once the rest of onCreate
		// has finished.
		instance = this;


		// Hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		NovaInput.hideKeyboard();
    }

    public void setCurrentView(View a_view)
    {
    	current_view = a_view;
    	setContentView(current_view);
    }

    /**
     * Disposes the shared billing helper after the parent's teardown and then clears it, so later
     * static calls see null rather than a disposed helper.
     */
    @Override
    public void onDestroy() {
        printLogDebug(TAG, "NovaActivity onDestroy");

		super.onDestroy();

		if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    /**
     * Pauses the game view and NovaLib, then unregisters the receiver and clears the listener
     * service's enabled flag, which reverses what onResume sets up. If a soft keyboard is
     * accepting text, it is closed and NovaLib is told, so the native side knows the keyboard is
     * gone.
     */
    @Override
    protected void onPause() {
        printLogDebug(TAG, "NovaActivity onPause");
        
        // Pause main view
        main_view.onPause();
        
        //Pause NOVAJNI
        NovaLib.onPause();

        // Unregister GCM Receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        NovaGcmListenerService.app_is_enabled = false;


        // Editext keyboard focused view (hide keyboard if app minimized)
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            printLogDebug(TAG,"Software Keyboard was shown");
            NovaInput.hideKeyboard();
            NovaLib.onKeyboardClosed();
        } else {
            printLogDebug(TAG,"Software Keyboard was not shown");
        }



        // Call parent onPause
        super.onPause();
    }

    /**
     * Closes any open keyboard and tells NovaLib, resumes the game view and the native layer, and
     * re-hides the navigation bar. Only after super.onResume does it register the receiver for
     * "registrationComplete" broadcasts and mark the app as enabled for the listener service.
     */
    @Override
    protected void onResume() {
        printLogDebug(TAG, "NovaActivity onResume");


        // Editext keyboard focused view (hide keyboard if app minimized)
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {

            NovaInput.hideKeyboard();
            NovaLib.onKeyboardClosed();
        }


        // Resume main view
        main_view.onResume();
        
        // Hide navigation bar
        hideNavigationBar();

        //Resume NOVAJNI
        NovaLib.onResume();

        // Call parent onResume
        super.onResume();

        // GCM + PlayServices onResume
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        NovaGcmListenerService.app_is_enabled = true;

    }


    /**
     * Looks only at the first Google account. Its name is split on "@" and the text before the
     * first one is returned, so "player@host" gives "player". No accounts, or a first name without
     * "@", returns null.
     */
    public String getUsername() {
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            // TODO: Check possibleEmail against an email regex or treat
            // account.name as an email address only for certain account.type values.
            possibleEmails.add(account.name);
        }

            if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
                String uname[]= possibleEmails.get(0).split("@");
                if(uname.length > 1) {
                    return uname[0];
                }
            }

        return null;
    }
    

	/**
	 * Regaining focus, for example after a dialog closes, schedules the navigation bar to be
	 * hidden again after 500 ms.
	 */
	@Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
        	hideNavigationBarDelayed(500);
        }
  }

    
	/**
	 * Uppercases only the first character and leaves the rest as is: "acme" gives "Acme", "ACME"
	 * comes back unchanged, and null or empty gives an empty string.
	 */
	private String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	 } 
	
    /**
     * Inflates the loading layout that holds the loading view, the game view and the splash image,
     * and stores each one in the static fields. The game view asks to keep its EGL context across
     * pause.
     */
    private void createMainView()    
    {
 		printLogDebug(TAG, "NovaActivity creating views");
 		base_view = this.getLayoutInflater().inflate(R.layout.layout_loading, null);
 		loading_view = (NovaLoadingView)base_view.findViewById(R.id.initialLoading);

		loading_view.setProgressInfo("");

 		main_view = (NovaMainView)base_view.findViewById(R.id.gameView);
 		main_view.setPreserveEGLContextOnPause(true);
		loading_image = (ImageView)base_view.findViewById(R.id.loadingImage);

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(metrics);

		// Pick the splash image closest to the screen aspect ratio
		float physical_screen_ratio = (float) metrics.widthPixels / (float) metrics.heightPixels;

		// Ratios under 1.5 pick the 4:3 splash. For example, 2048x1536 gives 1.33 and the
		// 1600x1200 image, while 1920x1080 gives 1.78 and the 1800x1125 image. The ratio is width
		// over height as currently reported, so a portrait display always falls below 1.5.
		if (physical_screen_ratio < 1.5f)
			loading_image.setImageResource(R.drawable.store_1600x1200);
		else
			loading_image.setImageResource(R.drawable.store_1800x1125);

	}
	

    /**
     * Only the volume keys schedule a navigation bar re-hide after 500 ms. Every key, these
     * included, still goes through the default dispatch, so volume changes still happen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        int keyCode = ev.getKeyCode();

        if(keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ENTER)
        {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
            {
                this.hideNavigationBarDelayed(500);
            }
        }

        return super.dispatchKeyEvent(ev);
    }
    
    /**
     * Back never finishes the activity: it starts the home screen in a new task, which leaves this
     * activity in the background.
     */
    @Override
    public void onBackPressed()
    {
	   Intent i = new Intent("android.intent.action.MAIN");
	   i.addCategory("android.intent.category.HOME");
	   i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   startActivity(i);
    }
	
	/**
	 * true runs pending finalizers and then exits the VM with status 0; false kills this process
	 * by its own pid with no finalization step.
	 */
	public static void killApp(boolean killSafely) {
		if (killSafely) {
			System.runFinalization();
			System.exit(0);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

    /**
     * Immersive sticky hides the navigation bar and lets a swipe reveal it briefly; below API 19
     * nothing is changed.
     */
    public void hideNavigationBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Posts the shared Runnable on the handler created in onCreate. Earlier posts are not removed,
     * so several calls within the delay each run.
     */
    public void hideNavigationBarDelayed(int delayMS) {
        handler.postDelayed(hide_navigation_bar_function, delayMS);
    }
    
    /**
     * Builds and shows a cancelable one-button dialog. The OK button has no listener, so pressing
     * it only dismisses the dialog.
     */
    public static void showOkDialogWithText(Context a_context, String a_message) {
    	AlertDialog.Builder menu_builder = new AlertDialog.Builder(a_context);
    	menu_builder.setMessage(a_message);
    	menu_builder.setCancelable(true);
    	menu_builder.setPositiveButton("OK", null);
    	AlertDialog alert = menu_builder.create();
    	alert.show();
    }


    /**
     * Returns true only when Play Services reports SUCCESS. For the missing, update-required and
     * disabled states it shows the resolution dialog when the error is resolvable (cancelling that
     * dialog finishes the activity), or an OK dialog when no dialog is returned. An unresolvable
     * state shows an OK dialog and finishes the activity. Any other non-success code shows an OK
     * dialog and returns false without finishing.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SERVICE_MISSING
                || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || resultCode == ConnectionResult.SERVICE_DISABLED) {
            if (apiAvailability.isUserResolvableError(resultCode)) {

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish(); //Killer appo
                    }
                };

                Dialog errorDialog = apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST, cancelListener);
                if (errorDialog != null){
                    errorDialog.show();
                }else{

                    printLogDebug(TAG,"Something went wrong. Please make sure that you have the Play Store installed and that you are connected to the internet. Contact developer with details if this persists.\n");
                    showOkDialogWithText(this, "Something went wrong. Please make sure that you have the Play Store installed and that you are connected to the internet. Contact developer with details if this persists.");

                }

            } else {

                showOkDialogWithText(this, "checkPlayServices not dialog supported.");
                printLogDebug(TAG,"GCM This device is not supported.");
                finish();
            }
            return false;
        }else if (resultCode != ConnectionResult.SUCCESS){
            printLogDebug(TAG,"NOT ConnectionResult.SUCCESS\n");
            showOkDialogWithText(this, "NOT ConnectionResult.SUCCESS.");
            return false;
        }else{
            printLogDebug(TAG,"GCM This device is supported.");
            return true;
        }

    }
    
    private static void writeLog(String data) {

		try {
			String external_storage_path = Environment.getExternalStorageDirectory().getAbsolutePath() + external_invizimals6_path;
			String fileNameExternal = external_storage_path + "/invizimals6_log.txt";
			File sdCardFile = new File(fileNameExternal);
			FileWriter fWriter = new FileWriter(sdCardFile, true/* append */);
			fWriter.write(data);
			fWriter.flush();
			fWriter.close();
		} catch (IOException ex) {
			Log.e("Exception", "File write failed: " + ex.toString());

		}
	}
	
	/**
	 * Does nothing before createMainView has run. Otherwise the switch is posted to the loading
	 * view's thread, so it can be called from any thread. The switch happens only when
	 * getAndChangeForceShowView(false) returns true, and unlike removeSplashScreen it leaves the
	 * splash image visible.
	 */
	public static void changeViewToMainView() {

		if (loading_view == null) {
			printLogDebug(TAG, "loading_view is still null");
			return;
		}

		loading_view.post(new Runnable() {
			@Override
			public void run() {
				if (loading_view.getAndChangeForceShowView(false)) {
					loading_view.setVisibility(View.GONE);
					main_view.setVisibility(View.VISIBLE);
					loading_image.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Ignored while the loading view does not exist yet. Unlike the two view switches, this call
	 * is not posted, so it runs on the caller's thread.
	 */
	public static void updateLoadingProgress(int loading_progress) {
		if (loading_view != null)
			loading_view.setProgress(loading_progress);
	}
	
	/**
	 * Posts to base_view, so createMainView must have run first. It hides the loading view and the
	 * splash image and shows the game view.
	 */
	public static void removeSplashScreen() {
		base_view.post(new Runnable() {
		    @Override
		    public void run() {		    	
				loading_view.setVisibility(View.GONE);
				main_view.setVisibility(View.VISIBLE);
				loading_image.setVisibility(View.GONE);
		    }
		});
	}
	
	//Monetization
	public static void loadAdvertisement() {
	}
	
	public static boolean showAdvertisement(){
		return false;
	}

	public static boolean canShowAdvertisement(){
        return false;
	}


    public static void printLogDebug(String ref, String messageStuff)
	{
	}
	
    public static void printLogInfo(String ref, String messageStuff) {
	}
    
    /**
     * Caches inv for the later restore, consume and already-owned paths. It then copies each SKU's
     * id, price and currency code, in the order the inventory returns them, into a fixed 64-slot
     * array and registers that array with NovaLib together with the number of filled slots. With
     * no SKUs, the empty array goes with a count of 0. The owned-purchases pass only walks the
     * list.
     */
    public static void processIAPItems(Inventory inv) {

    	inventory_items = inv; 
		List<SkuDetails> all_skus;
		NovaProductIAP[] products_iap = new NovaProductIAP[64];
		all_skus = inv.getAllSkusData();

		printLogDebug(TAG, "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
		printLogDebug(TAG, ":::                       ALL PRODUCTS LIST                    :::");
		printLogDebug(TAG, "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
		if (all_skus.size() > 0) {
			int item_amount = 0;
			for (SkuDetails shop_item : all_skus) {
				products_iap[item_amount] = new NovaProductIAP();
				products_iap[item_amount].setItemId(shop_item.getSku());
				products_iap[item_amount].setItemPrice(shop_item.getPriceWithPrecision());
				products_iap[item_amount].setItemCurrency(shop_item.getCurrencyCode());

				item_amount++;
				printLogDebug(TAG, shop_item.toString());
				printLogDebug(TAG, "....................................................................");
			}
			
			NovaLib.registerIAPItems(products_iap, item_amount);
		} else {
			printLogDebug(TAG, "There are no products.");
			NovaLib.registerIAPItems(products_iap, 0);
		}

		printLogDebug(TAG, "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
		printLogDebug(TAG, "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
		printLogDebug(TAG, ":::                       OWNED PRODUCTS LIST                  :::");
		printLogDebug(TAG, "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
		List<Purchase> owned_purchases = inv.getAllPurchases();
		if (owned_purchases.size() > 0) {
			for (Purchase purchase_item : owned_purchases) {
				printLogDebug(TAG, purchase_item.getSku());
			}
		} else {
			printLogDebug(TAG, "There are no owned purchases.");
		}
		printLogDebug(TAG, "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");

	}

    /**
     * Reports every purchase in the cached inventory to NovaLib as restored (last argument true)
     * and returns how many there were, or 0 when no query has completed yet. The cache is not
     * refreshed here, so the result reflects the last processIAPItems call.
     */
    public static int restoreOwnedPurchases() {
    	int num_restores = 0;
    	if (inventory_items != null) {
	        List<Purchase> owned_purchases = inventory_items.getAllPurchases();
			if (owned_purchases.size() > 0) {
				for (Purchase purchase : owned_purchases) {
					printLogDebug(TAG, "Restoring purchase " + purchase.getSku());
					printLogDebug(TAG,"TOKEN " + purchase.getToken() + " TOKEN");
					printLogDebug(TAG,"ORDER_ID " + purchase.getOrderId());
					NovaLib.purchaseSuccess(purchase.getSku(), purchase.getToken(), purchase.getOrderId(), true);
				}
			}
			num_restores = owned_purchases.size();
    	}
		return num_restores;    	
    }
    
    /**
     * Makes one consume call through mHelper per cached purchase. An IabException on one item is
     * caught so the remaining items are still tried, and the cached inventory is not updated
     * afterwards.
     */
    public static void consumeOwnedPurchases() {
    	if (inventory_items != null) {
	        List<Purchase> owned_purchases = inventory_items.getAllPurchases();
			if (owned_purchases.size() > 0) {
				for (Purchase purchase : owned_purchases) {
					printLogDebug(TAG, "Trying to consume purchase " + purchase.getSku());
			        try{
			        	mHelper.consume(purchase);
			        } catch (IabException ex){
			        	printLogDebug(TAG, "Caught exception while trying to consume item: " + purchase.getSku());
			        }
				}
			}
    	}
    }


	/**
	 * Returns true at once, which says only that the query was scheduled. The query starts on the
	 * UI thread, and its result arrives later in the listener: a successful inventory goes to
	 * processIAPItems and a failed query is dropped.
	 */
	public static boolean getIAPShopItems(String []items_ids) {
		final List<String> items_ids_list = Arrays.asList(items_ids);

		printLogDebug(TAG, "IAP :::::::::::::::::::::::: SKUS FROM BRAINCLOUD ::::::::::::::::::::::");
		for(String sku: items_ids_list){
			printLogDebug(TAG, sku);
		}
		printLogDebug(TAG, "IAP ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");

		// Listener that's called when we finish querying the items and subscriptions the user owns
		final IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (result.isFailure()) {
					printLogDebug(TAG, "IAP getProducts failed");
				} else {
					processIAPItems(inv);
				}
			}
		};

		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				printLogDebug(TAG, "IAP queryInventoryAsync all items");
				mHelper.queryInventoryAsync(true, items_ids_list, mQueryFinishedListener);
			}
		});
		return true;
	}

	/**
	 * Launches the purchase flow from instance with RC_REQUEST and an empty payload, then returns
	 * true at once. The outcome comes back through onActivityResult into mHelper and then to the
	 * listener. Success reports the purchase as new (false). Response 7, which this branch treats
	 * as already owned, reports the cached inventory's purchase for that SKU as restored (true).
	 * Any other failure passes its response code to purchaseFailure.
	 */
	public static boolean buyIAPItem(final String item_sku) {
		printLogDebug(TAG, "IAP buyIAPItem sku: " + item_sku);
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				if (result.isFailure()) {
					// Handle error
					if (result.getResponse() == 7) {
						printLogDebug(TAG, "IAP Item already owned: " + item_sku);
						// SUCCESS RESTORE IN BILLING IN APP

						Purchase owned_item = inventory_items.getPurchase(item_sku);
						NovaLib.purchaseSuccess(owned_item.getSku(), owned_item.getToken(), owned_item.getOrderId(), true);
						
					} else {
						printLogDebug(TAG, "IAP Iab Error purchasing: " + result);

						NovaLib.purchaseFailure(result.getResponse());						
					}

					return;
				} else {
					printLogDebug(TAG, "IAP  Purchase Finished sku: " + purchase.getSku() );
					printLogDebug(TAG, "IAP TOKEN " + purchase.getToken() + " TOKEN");
					printLogDebug(TAG,"IAP ORDER_ID " + purchase.getOrderId());
					NovaLib.purchaseSuccess(purchase.getSku(), purchase.getToken(), purchase.getOrderId(), false);
				}
			}
			
		};

		String payload = "";
		mHelper.launchPurchaseFlow(instance, item_sku, RC_REQUEST,
				mPurchaseFinishedListener, payload);
		
		return true;
	}


	// Check if in-app billing is supported
	public static boolean canUseStore() {
		// Delegates to the shared helper, so it needs onCreate to have created mHelper.
		return mHelper.canUseStore();
	}
	
	/**
	 * Moves rather than copies: any existing target is deleted, then the source is renamed onto
	 * the target path, so after a successful rename the source path no longer exists.
	 */
	public static void copyFile(String filePathSource,String filePathTarget)
	{
	    File from = new File(filePathSource);
	    File to = new File(filePathTarget);
	    if(to.exists())
	    	to.delete();
	    from.renameTo(to);
	}
	
	/**
	 * Every result goes to the billing helper first, which is how purchase results reach
	 * buyIAPItem's listener; only results the helper reports as unhandled fall through to the
	 * parent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		printLogDebug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            printLogDebug(TAG, "onActivityResult handled by IABUtil.");
        }
	}
	

	/**
	 * Adds nothing beyond the parent call. Android calls it only for configuration changes the
	 * activity is declared to handle itself, rather than recreating the activity.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration)
	{
		printLogDebug(TAG, "NovaActivity onConfigurationChanged");
		super.onConfigurationChanged(configuration);
	}

}
