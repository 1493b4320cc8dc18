/*
 * Mutable holder pairing a note line's text with its checked state.
 */
package com.renroza.liquidglass.widgets.helper;

public class NoteItem {
    public String text;
    public boolean isChecked;

    public NoteItem(String text, boolean isChecked) {
        this.text = text;
        this.isChecked = isChecked;
    }
}
