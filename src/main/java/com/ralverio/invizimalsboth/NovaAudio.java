/*
 * Manages this app's audio focus through the platform AudioManager. init must run first, since it
 * fetches the AudioManager that every other method uses. onResume requests focus on the music
 * stream and onPause gives it up, each logging whether the request was granted. Focus changes for
 * that request arrive at the shared listener, which gives focus up only on permanent loss.
 */
package com.ralverio.invizimalsboth;

import android.content.Context;
import android.media.AudioManager;

//
// Class NovaAudio.
//
public class NovaAudio 
{
    private static String TAG = "invizimals6";
    private AudioManager am;
    /**
     * Only AUDIOFOCUS_LOSS changes anything. It abandons focus, so no further changes arrive until
     * onResume requests again. Transient loss, ducking and gain are only logged.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() 
    {
        public void onAudioFocusChange(int focusChange) {
            NovaActivity.printLogInfo(TAG, "NovaAudio OnAudioFocusChangeListener: focusChange: " + focusChange);
            if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) 
            {    
                NovaActivity.printLogInfo(TAG, "NovaAudio OnAudioFocusChangeListener: AUDIOFOCUS_LOSS_TRANSIENT");
            }
            else if(focusChange ==  AudioManager.AUDIOFOCUS_GAIN) 
            {
            	NovaActivity.printLogInfo(TAG, "NovaAudio OnAudioFocusChangeListener: AUDIOFOCUS_GAIN");
            }
            else if(focusChange ==  AudioManager.AUDIOFOCUS_LOSS) 
            {
            	am.abandonAudioFocus(afChangeListener);
            	NovaActivity.printLogInfo(TAG, "NovaAudio OnAudioFocusChangeListener: AUDIOFOCUS_LOSS");
            }
            else if(focusChange ==  AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) 
            {
            	NovaActivity.printLogInfo(TAG, "NovaAudio OnAudioFocusChangeListener: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            }
        }
    };    
    
    public int init()
    {
        am = (AudioManager) NovaActivity.context.getSystemService(Context.AUDIO_SERVICE);
        return 0;
    }
    
    public void onPause()
    {
        // The same listener object that onResume registered is passed here, which identifies the
        // request being released.
        int result = am.abandonAudioFocus(afChangeListener);
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) 
        {
            NovaActivity.printLogInfo(TAG, "NovaAudio onPause: abandonAudioFocus: AUDIOFOCUS_REQUEST_GRANTED");
        }
        else
        {
        	NovaActivity.printLogInfo(TAG, "NovaAudio onPause: abandonAudioFocus: AUDIOFOCUS_REQUEST_FAILED");
        }
    }
    
    public void onResume()
    {
        // AUDIOFOCUS_GAIN asks for focus of unknown duration rather than a transient or duckable
        // one.
        int result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) 
        {
            NovaActivity.printLogInfo(TAG, "NovaAudio onResume: requestAudioFocus: AUDIOFOCUS_REQUEST_GRANTED");
        }
        else
        {
        	NovaActivity.printLogInfo(TAG, "NovaAudio onResume: requestAudioFocus: AUDIOFOCUS_REQUEST_FAILED");
        }
    }
    
    public boolean abandonAudioFocus()
    {
    	// TBD
    	return false;
    }
    
    public boolean isDeviceMusicActive()
    {
        // Reports whether music is active anywhere on the device, not only in this app.
        return am.isMusicActive();
    }
}
