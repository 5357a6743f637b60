/*
 * Caps the frame rate by sleeping out the rest of each frame's time budget. The fields are static
 * and shared. start records a timestamp, and each vsync sleeps until max_mpf milliseconds have
 * passed since then, then resets the timestamp.
 */
package com.ralverio.invizimalsboth;

public class NovaFPSControl
{
	private static String TAG = "invizimals6"; 
	
	private static int max_fps = 60;
	/**
	 * The per-frame budget in milliseconds is truncated: 60 fps gives 16.67, stored as 16.
	 */
	private static int max_mpf = (int) ((1.0f/max_fps)*1000.0f);
	private static long start_time = 0;	
	
	public void changePreferredFPS(int desired_fps)
	{
		max_fps = desired_fps;
		max_mpf = (int) ((1.0f/max_fps)*1000.0f);
		NovaActivity.printLogInfo(TAG, String.format("changePreferredFPS: %d", max_fps));
	}
	
	public static void start()
	{
		start_time = System.currentTimeMillis();
	}
	
	public static void vsync()
	{
		long end_time = System.currentTimeMillis();
		
		int dt = (int) (end_time-start_time);		
		// If a frame took 10 ms against a 16 ms budget, this sleeps 6 ms. Slower frames do not
		// sleep.
		if(dt<max_mpf)
		{
			try
			{
				Thread.sleep(max_mpf-dt);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		start_time = System.currentTimeMillis();
	}
}
