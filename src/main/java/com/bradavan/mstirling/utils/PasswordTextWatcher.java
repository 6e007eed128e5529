package com.bradavan.mstirling.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps whitespace out of a password, phone or contact field. Any space, tab or line break the
 * user types or pastes is removed, and the cursor stays after the text it followed.
 */
public class PasswordTextWatcher implements TextWatcher {

    private EditText editText;

    public PasswordTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        StringBuilder sb = new StringBuilder(text.length());
        int cursor = editText.getSelectionEnd();
        int newCursor = cursor;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
                if (i < cursor) {
                    newCursor--;
                }
            } else {
                sb.append(c);
            }
        }
        if (sb.length() == text.length()) {
            return;
        }
        // Replacing the text calls this watcher again; the second pass finds nothing to remove.
        s.replace(0, s.length(), sb.toString());
        if (newCursor < 0) {
            newCursor = 0;
        }
        if (newCursor > s.length()) {
            newCursor = s.length();
        }
        editText.setSelection(newCursor);
    }
}
