package com.solmerel.voice.nw.models;

public class MyRecord {
    private int effectResId;
    private String mName;
    private String duration;

    public MyRecord(int effectResId, String name, String duration) {
        this.effectResId = effectResId;
        this.mName = name;
        this.duration = duration;
    }

    public int getEffectResId() {
        return effectResId;
    }

    public String getMName() {
        return mName;
    }

    public String getDuration() {
        return duration;
    }
}
