/*
 * Adapts TextWatcher so a listener receives the watched EditText and its full new text on every
 * change; the before and after callbacks do nothing.
 */
package com.dramevel.lightmanager2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextChangeWatcher implements TextWatcher
{
    public interface TextChangeListener
    {
        void onTextValueChanged(EditText view, String text);
    }

    private final EditText editText;
    private final TextChangeListener listener;

    public TextChangeWatcher(EditText editText, TextChangeListener listener)
    {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Passes the whole current text, not just the changed span, along with the EditText given
        // at construction.
        this.listener.onTextValueChanged(editText, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
