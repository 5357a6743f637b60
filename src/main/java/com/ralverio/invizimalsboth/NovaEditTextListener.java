/*
 * NovaEditText calls this with itself, the key code and the event before input-method handling.
 */
package com.ralverio.invizimalsboth;

import android.view.KeyEvent;

public interface NovaEditTextListener 
{
    public void onKeyIme(NovaEditText edit_text_instance, int key_code, KeyEvent event);
}
