/*
 * An EditText that hands each key event to an optional listener before the input method sees it.
 * setOnEditTextListener stores the listener, replacing any earlier one. While the listener is
 * null, keys go straight to the default pre-IME handling.
 */
package com.ralverio.invizimalsboth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class NovaEditText extends EditText
{
	
	public NovaEditText(Context context) 
	{
		super(context);
	}
	
	public NovaEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public NovaEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) 
	{
	    if (onKeyIme != null) 
	    {
	        onKeyIme.onKeyIme(this, keyCode, event);
	    }	
	    // The default pre-IME handling decides, so the listener cannot consume the key.
	    return super.onKeyPreIme(keyCode, event);
	}
	
	public void setOnEditTextListener(NovaEditTextListener listener) 
	{
	    onKeyIme = listener;
	}
   
	private NovaEditTextListener onKeyIme;
}
