/*
 * Models one adjustable custom-effect parameter and keeps its range alongside the stored percent.
 * getValueForFmod maps the percent back to the raw range, and the constructor and setValue map a
 * raw value into the percent, both through one linear conversion.
 */
package com.solmerel.voice.nw.models;

/**
 * value holds a percentage, 0 to 100, of the range minValue to maxValue. The constructor and
 * setValue take a raw value, while setValuePercent takes the percentage directly.
 */
public class ComponentCustomEffectItem extends CustomEffectItem {
    float maxValue;
    float minValue;
    float value;
    int filterPropertyIndex;

    public ComponentCustomEffectItem(String label, float maxValue, float minValue, float value, int index) {
        super(label);

        this.maxValue = maxValue;
        this.minValue = minValue;

        this.value = scaleConvert(maxValue, minValue, value, 100, 0);

        filterPropertyIndex = index;
    }

    public float getMaxValue() {
        return maxValue;
    }

    /**
     * Changing either bound does not rescale the stored percent, so getValueForFmod afterwards
     * returns a different raw value for the same percent.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = scaleConvert(maxValue, minValue, value, 100, 0);
    }

    public void setValuePercent(float valueToSet) {
        this.value = valueToSet;
    }


    public float getValueForFmod() {
        return scaleConvert(100f, 0f, this.value, maxValue, minValue);
    }

    public int getFilterPropertyIndex() {
        return filterPropertyIndex;
    }

    /**
     * Maps linearly from one range to another. With a range of 0.5 to 2, the raw value 1.25 gives
     * (1.25-0.5)*100/1.5 = 50, and 50 maps back to 50*1.5/100+0.5 = 1.25. Equal old bounds make
     * the float division produce NaN or infinity.
     */
    private float scaleConvert(float oldMax, float oldMin, float value, float newMax, float newMin) {
        return ((value - oldMin) * (newMax - newMin) / (oldMax - oldMin)) + newMin;
    }
}
