/*
 * Holds one text value, which is set in the constructor.
 */
package com.solmerel.voice.nw.models;

public class CustomEffectItem {
    private String text;

    public CustomEffectItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
