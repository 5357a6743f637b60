/*
 * Drives text entry for native code through one hidden single-line editor that init creates and
 * adds over the activity's content. setInputParams stores the callback ids, pattern and length
 * limit in static fields shared with the listeners, sets filters and default text on the UI
 * thread, then asks the keyboard handler to show the keyboard. Each edit sends the whole text to
 * the real-time callback. Enter, Done or Search sends the text to the main callback if it passes
 * the pattern, then hides the keyboard. init must run first, because the other entry points use
 * the objects it creates.
 */
package com.ralverio.invizimalsboth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.regex.Pattern;

public class NovaInput 
{
    /**
     * Native callback that gets the final text on confirm, while the real-time id below gets every
     * change. Both stay 0 until setInputParams runs.
     */
    private static long callback_id = 0;
    private static long callback_id_real_time = 0;
    private static String default_text = null;
    /**
     * Null or empty means any text is accepted on confirm.
     */
    private static String reg_exp = null;
    private static int max_chars = 0;
	
	// For soft keyboard management
    private static final int SHOW_IME_KEYBOARD = 0;
    private static final int HIDE_IME_KEYBOARD = 1;
    private static InputMethodManager input_method_manager = null;
    private static NovaEditText text_edit = null;
    private static Handler soft_keyboard_handler = null;
    private static String TAG = "invizimals6";

    public static void init(Context context)
    {
        text_edit = new NovaEditText(context);

        // Set layout options
        text_edit.setFocusable(true);
        text_edit.setFocusableInTouchMode(true);

        text_edit.setSingleLine(true);
        text_edit.setMovementMethod(null);
        text_edit.setCursorVisible(false);
        text_edit.setTextColor(0);
        text_edit.setBackgroundColor(0);

        // Keep the IME out of fullscreen mode
        text_edit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

        // Disable the IME suggestions
        text_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Hidden by visibility, position, alpha and transparent colors so it can hold focus and
        // receive IME input unseen. The show handler switches it to VISIBLE because an invisible
        // view cannot take focus.
        text_edit.setVisibility(View.INVISIBLE);
        text_edit.setTranslationX(-5000);
        text_edit.setTranslationY(-5000);
        text_edit.setAlpha(0.0f);

		text_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
		    @Override
		    
			public boolean onEditorAction(TextView vi, int actionId, KeyEvent event) 
		    {
		    	// Stays true when no pattern is set, so confirming then always sends. Only the
		    	// ACTION_DOWN half of a hardware Enter counts, so one press sends one result.
		    	boolean valid = true;
                String text_to_check = text_edit.getText().toString();
		    	
		    	// Check if the "ok" or "enter" key is pressed
		    	if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) 
                {
					// If a "regular expression" has been set, check that the string its valid
					if (reg_exp != null && reg_exp.length() > 0)
					{
						// Pattern.matches needs the whole text to match: with "[A-Z]+" the text
						// "ABC" is sent, but "abc" or "AB1" is not, and the keyboard stays open.
						valid = Pattern.matches(reg_exp,text_to_check);
					}
					
					// If the string is valid send its result back to Native
					if (valid)
					{
						NovaLib.sendTextInputResult(callback_id, text_to_check);
						hideKeyboard();
					}
                }
		    	
		        // Returning true in every case marks the action handled, so the IME's default
		        // handling does not run, even when the text was rejected.
		        return true;	
		    }
		});
		
		text_edit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) 
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}

			// Send the current text
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) 
			{   	 
				String text_to_check = text_edit.getText().toString();
				
				if ( text_to_check != null )
				{
					// Fires on every insert or delete, including the setText done by
					// setInputParams, and always sends the full current text rather than the
					// changed range.
					NovaLib.sendTextInputResult(callback_id_real_time, text_to_check);
				}
			}
		});
		
        text_edit.setOnEditTextListener( new NovaEditTextListener()
		{
			// Function that is called when the back key is pressed
	    	@Override
	    	public void onKeyIme(NovaEditText v, int keyCode, KeyEvent event) 
			{
	        	// Only the key-up of Back counts, so one press notifies native once.
	        	if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
	        	{
	        		NovaLib.onKeyboardClosed();
	        		NovaActivity.activity.hideNavigationBarDelayed(500);	        	
	        	}		
	        }
		});

        NovaActivity.activity.addContentView(text_edit, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        input_method_manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The Handler is created on the thread that calls init and uses that thread's Looper, so
        // init must run on a thread that has one. showKeyboard and hideKeyboard messages then run
        // there.
        setSoftKeyboardHandler();
    }
	
	private static void setSoftKeyboardHandler()
	{
		// Configure the handler
		soft_keyboard_handler = new Handler() 
        {
			@Override
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{
					case SHOW_IME_KEYBOARD:
						// Becoming visible first lets requestFocus succeed before the IME is asked
						// to show for this view.
						text_edit.setVisibility(View.VISIBLE);
						text_edit.requestFocus();
						input_method_manager.showSoftInput(text_edit, InputMethodManager.SHOW_FORCED);
						break;
					
					case HIDE_IME_KEYBOARD:
						text_edit.setVisibility(View.INVISIBLE);				
						input_method_manager.hideSoftInputFromWindow(NovaActivity.main_view.getWindowToken(), 0);
						NovaActivity.activity.hideNavigationBar();
						break;
				}
			}	
        }; 	
	}
	
	// Show the keyboard
	public static void showKeyboard()
	{		
		// Send the message		
        soft_keyboard_handler.sendEmptyMessage(SHOW_IME_KEYBOARD);
	}
    
	// Hide the keyboard
	public static void hideKeyboard()
	{
		// Send the message		
        soft_keyboard_handler.sendEmptyMessage(HIDE_IME_KEYBOARD);
	}

    /**
     * The static fields are written on the caller's thread and read later by the listeners and the
     * UI runnable, so a new call replaces the ids used by any pending confirm.
     */
    public static void setInputParams(final long new_callback_id, final long new_callback_id_real_time, String title, String new_default_text, String new_reg_exp, final int new_max_chars)
    {
        // Save the input params sent by the game
        callback_id           = new_callback_id;
        callback_id_real_time = new_callback_id_real_time;
        max_chars             = new_max_chars;
        default_text          = new_default_text;
        reg_exp               = new_reg_exp;

        NovaActivity.activity.runOnUiThread( new Runnable() 
        {
			@Override
			public void run() 
			{
                // Set a maximum length for the EditText
                InputFilter[] FilterArray = new InputFilter[2];
                // Filters run in array order, so the length cap trims an insertion first. With
                // max_chars 5 and "abcd" present, pasting "xy" leaves only "x" for the character
                // check.
                FilterArray[0] = new InputFilter.LengthFilter(max_chars);
                FilterArray[1] = new InputFilter()
                {
                    private boolean isAsciiLetterOrDigit(char c)
                    {
                        return    ((c >= 'a') && (c <= 'z'))
                                ||((c >= 'A') && (c <= 'Z'))
                                ||((c >= '0') && (c <= '9'));
                    }

                    // Rejects the whole inserted chunk if any character is outside a-z, A-Z, 0-9
                    // or space. Typing "Ab 3" passes, while pasting "a-b" inserts nothing.
                    // Returning null keeps the source as it is.
                    public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend)
                    {
                        for(int i = start; i < end; i++)
                        if(!isAsciiLetterOrDigit(src.charAt(i)) && (src.charAt(i) != ' '))
                        return "";
                        return null;
                    }
                };
                text_edit.setFilters(FilterArray);

                // If the text is not equal to the default one, set the EditText to its default contents.
                String text = text_edit.getText().toString();

                // The comparison ignores case, so text that differs only in case is kept. A null
                // default_text empties the field.
                if ( (text == null) || (default_text == null) || (!text.toUpperCase().equals(default_text.toUpperCase())))
                {
                    // setText also triggers onTextChanged, so the real-time callback receives the
                    // new contents.
                    text_edit.setText(default_text);
                }
			}
		});

        // When init ran on the UI thread, the runnable above has already run or is queued ahead of
        // this message, so filters and text are in place before the keyboard shows.
        showKeyboard();
    }



}
