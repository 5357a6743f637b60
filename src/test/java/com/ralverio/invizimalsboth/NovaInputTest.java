/*
 * Tests the text-input overlay that NovaActivity adds as the last child of its content view.
 * setInputParams shows it with default text, a regular expression and a character limit. Each edit
 * is reported with id 8, and the final text is sent with id 7 on Done or Enter when the expression
 * accepts it. A back-key release reports that the keyboard has closed.
 */
package com.ralverio.invizimalsboth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NovaInputTest
{
    private NovaEditText field;

    @Before
    public void launch()
    {
        ViewGroup content = Robolectric.buildActivity(NovaActivity.class).setup().get().findViewById(android.R.id.content);
        // Relies on the edit field being the last view added to the content frame.
        field = (NovaEditText) content.getChildAt(content.getChildCount() - 1);
    }

    private void ask(String default_text, String reg_exp, int max_chars)
    {
        // Arguments in order: final-result id 7, per-edit id 8, title, default text, regular
        // expression, maximum characters.
        NovaInput.setInputParams(7, 8, "Name", default_text, reg_exp, max_chars);
        // The field is updated by posted main-looper work, so it is run before the field is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True once any final result (id 7) has been sent, whatever its text.
     */
    private static boolean finalTextSent()
    {
        for (String call : Engine.calls())
            if (call.startsWith("sendTextInputResult(7,"))
                return true;
        return false;
    }

    @Test
    public void editsAreReportedAndDoneSendsTheFinalText()
    {
        ask("Hero", "[A-Za-z]+", 10);
        assertEquals("Hero", field.getText().toString());
        assertEquals(View.VISIBLE, field.getVisibility());
        assertTrue(field.isFocused());
        // Setting the default text counts as an edit and is reported under id 8.
        assertTrue(Engine.received("sendTextInputResult(8, Hero)"));

        field.append("ic");
        assertTrue(Engine.received("sendTextInputResult(8, Heroic)"));
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Engine.received("sendTextInputResult(7, Heroic)"));
        // The field is hidden once the text has been accepted.
        assertEquals(View.INVISIBLE, field.getVisibility());

        // no default text empties the field
        ask(null, "", 10);
        assertEquals("", field.getText().toString());
    }

    @Test
    public void enterSendsTheTextAndBackKeyReleaseClosesTheKeyboard()
    {
        ask("Kai", "", 10);
        // Enter alone sends the final text. No Done action is needed.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(Engine.received("sendTextInputResult(7, Kai)"));

        // Key down is ignored. The close is reported only when the back key is released.
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(Engine.received("onKeyboardClosed()"));
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(Engine.received("onKeyboardClosed()"));
    }

    @Test
    public void textTheRegularExpressionRejectsIsNotSentAndTheKeyboardStays()
    {
        // "12ab" fails [0-9]+, so Done sends nothing and the field stays visible.
        ask("12", "[0-9]+", 10);
        field.append("ab");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(finalTextSent());
        assertEquals(View.VISIBLE, field.getVisibility());
    }

    @Test
    public void filterKeepsAsciiLettersDigitsAndSpacesUpToTheLimit()
    {
        ask("", "", 5);
        // An append with any character outside ASCII letters, digits and space is dropped whole,
        // not stripped. "año" and "a-b" both leave the field empty.
        field.append("año");
        field.append("a-b");
        assertEquals("", field.getText().toString());
        // An allowed append is cut at the limit: "ab 12345" at 5 keeps "ab 12".
        field.append("ab 12345");
        assertEquals("ab 12", field.getText().toString());
    }
}
