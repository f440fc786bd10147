package com.solmerel.voice.nw.models;

/**
 * Section header of the custom editor; checked means the section is on.
 */
public class HeaderCustomEffectItem extends CustomEffectItem {
    private boolean isChecked = false;

    public HeaderCustomEffectItem(String text) {
        super(text);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
