package com.solmerel.voice.nw.models;

/**
 * Immutable holder of an effect resource id, a name and a duration kept as a string; all three are
 * set in the constructor.
 */
public class MyRecord {
    private int effectResId;
    private String name;
    private String duration;

    public MyRecord(int effectResId, String name, String duration) {
        this.effectResId = effectResId;
        this.name = name;
        this.duration = duration;
    }

    public int getEffectResId() {
        return effectResId;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }
}
