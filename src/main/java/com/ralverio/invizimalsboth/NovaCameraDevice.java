/*
 * Reads and changes the focus and flash settings of an android.hardware.Camera passed in as a
 * plain Object. Each method accepts null and logs it without touching a camera. In that case the
 * getters return an empty string. Any object that is not a Camera fails the cast with
 * ClassCastException.
 */
package com.ralverio.invizimalsboth;

import android.hardware.Camera;

//
// Class NovaCameraDevice.
//
public class NovaCameraDevice 
{
	private static String TAG = "invizimals6"; 

    // given a camera obj, enable auto focus
	public static void enableAutoFocus(Object cam_obj)
	{
		NovaActivity.printLogInfo(TAG, "NovaCameraDevice.enableAutoFocus");
		if (cam_obj == null)
		{
			NovaActivity.printLogInfo(TAG, "NovaCameraDevice.enableAutoFocus cam_obj is null");
		}
		else
		{
			Camera cam = (Camera)cam_obj;
			
			// The mode written is macro, whatever the method name suggests. The parameters are
			// read, changed and written back as a whole. They are then read again so the log shows
			// the mode the camera actually kept.
			Camera.Parameters params = cam.getParameters(); 
			String focus = params.getFocusMode();
			NovaActivity.printLogInfo(TAG, "NovaCameraDevice.enableAutoFocus current focus mode: " + focus);
			NovaActivity.printLogInfo(TAG, "NovaCameraDevice.enableAutoFocus setting autofocus to macro");
			
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
			cam.setParameters(params);
			
			params = cam.getParameters();
			focus = params.getFocusMode();
			NovaActivity.printLogInfo(TAG, "NovaCameraDevice.enableAutoFocus focus mode after: " + focus);
		}
	}
    
	// given a camera obj, returns the current focus mode
	public static String getCurrentFocusMode(Object cam_obj)
	{
		String focus = "";
		
		if (cam_obj == null)
		{
			NovaActivity.printLogInfo(TAG, "NovaCameraDevice.getCurrentFocusMode cam_obj is null");
		}
		else
		{
			Camera cam = (Camera)cam_obj;
			
			Camera.Parameters params = cam.getParameters(); 
			focus = params.getFocusMode();
		}
		
		return focus;
	}

	// given a camera obj, returns the current flash setting
	public static String getCurrentFlashMode(Object cam_obj)
	{
		String flash = "";
		
		if (cam_obj == null)
		{
			NovaActivity.printLogInfo(TAG, "NovaCameraDevice.getCurrentFlashMode cam_obj is null");
		}
		else
		{
			Camera cam = (Camera)cam_obj;
			
			Camera.Parameters params = cam.getParameters(); 
			// The platform returns null here when the camera has no flash, so callers can get null
			// as well as an empty string.
			flash = params.getFlashMode();
		}
		
		return flash;
	}

}
