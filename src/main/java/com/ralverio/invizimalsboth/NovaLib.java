/*
 * Declares the JNI entry points into the native game library that the other classes call. For
 * example, NovaInput uses it for text results and keyboard closing, and NovaLoadingView for
 * downloader steps.
 */
package com.ralverio.invizimalsboth;

import android.content.Context;
import android.content.res.AssetManager;

public class NovaLib 
{
	/**
	 * Runs once when the class is first used and loads both libraries in this order before any
	 * native method can be bound. If either load fails, the class fails to initialize.
	 */
	static 
	{
        System.loadLibrary( "smartar" );
        System.loadLibrary( "invizimals6_android" );
	} 
	
	public static native void initGraphics (int w, int h);
	public static native void step();
    public static native void onPause();
	public static native void enableRewardFromAdWatching(boolean enable);
	public static native void onResume();
	public static native void reloadGraphics();
	public static native void destroyGraphics();
	public static native void onTouchEvent (int type,int index, float x, float y);
	public static native void initApp(String device_id, String user_name, String device_name, String os_version, AssetManager assetManager,String external_storage_path,String download_storage_path,String temp_storage_path,String internal_storage_path,String root,String package_name, int obb_version,int version_code, String language);
	public static native void sendNotification(String message);
	public static native void onKeyboardClosed();
	public static native void sendRegistrationToServer(String regId);
	public static native void initDownloaderInvizimals6();
	public static native void stepDownloader();
	public static native void logicBoxPostMsg(String idMsg);
	public static native void logicBoxPostMsgWithString(String idMsg,String json_data);
	public static native void initProfile(String manufacturer, String model, int cpu_min_freq, int cpu_max_freq, int num_cores, long free_memory, long total_mem, long taken_memory);
	/**
	 * callback_id is whichever id NovaInput received in setInputParams, either for the confirmed
	 * text or for the real-time text.
	 */
	public static native void sendTextInputResult(long callback_id, String text);
	public static native void registerIAPItems(Object[] items, int length);
	public static native void initContext(Context ctx);

	public static native void purchaseSuccess(String id, String type, String sign, boolean is_test);
	public static native void purchaseFailure(int error_code);
}
