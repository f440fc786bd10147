/*
 * Pairs a resource name and an id, both fixed at construction, with a selected flag that starts
 * false and can be changed.
 */
package com.solmerel.voice.nw.models;

public class Effect {
    private String resName;
    private int effectId;
    private boolean selected;

    public Effect(String resName, int effectId) {
        this.resName = resName;
        this.effectId = effectId;
    }

    public String getResName() {
        return resName;
    }

    public int getEffectId() {
        return effectId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
