/*
 * Reformats text typed into the field into groups of four characters separated by spaces, as for a
 * card number. On each change the watcher strips all spaces, rebuilds the grouped string, writes
 * it back with setText and then places the cursor. The isRun flag turns the nested change event
 * raised by that setText into a no-op.
 */
package com.zalrobex.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class HPEditText extends EditText {
    /**
     * Set to true before the watcher's own setText; the nested onTextChanged that setText raises
     * sees true and resets it to false.
     */
    private boolean isRun = false;
    private String formattedText = "";

    public HPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBankCardTypeOn();
    }

    public void setBankCardTypeOn() {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!isRun) {
                    isRun = true;
                    int i = 0;
                    formattedText = "";
                    String txt = s.toString().replace(" ", "");
                    // Writes each full group followed by a space only while more characters
                    // remain, so 12345678 becomes "1234 5678" and 123456789 becomes "1234 5678 9".
                    for (i = 0; i + 4 < txt.length(); i += 4)
                        formattedText += txt.substring(i, i + 4) + " ";
                    formattedText += txt.substring(i, txt.length());

                    // Read before setText, so it gives the cursor position in the text as typed,
                    // not in the reformatted text.
                    int selectionStart = getSelectionStart();
                    setText(formattedText);

                    try {
                        // On insertion, a cursor at a multiple of five sits where a space was just
                        // added: typing a fifth digit after 1234 gives cursor 5 in "1234 5", so
                        // the cursor moves to 6.
                        if (selectionStart % 5 == 0 && before == 0) {
                            if (selectionStart + 1 <= formattedText.length()) {
                                setSelection(selectionStart + 1);
                            } else {
                                setSelection(formattedText.length());
                            }
                        } else if (before == 1 && selectionStart < formattedText.length()) {
                            setSelection(selectionStart);
                        } else if (before == 0 && selectionStart < formattedText.length()) {
                            setSelection(selectionStart);
                        } else {
                            setSelection(formattedText.length());
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    isRun = false;
                }
            }

            private void insertText(EditText mEdt, String mText) {
                Editable editable = mEdt.getText();
                int start = mEdt.getSelectionStart();
                editable.insert(start, mText);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }
}
