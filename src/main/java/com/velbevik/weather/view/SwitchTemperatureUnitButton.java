package com.velbevik.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * The button switching the temperatures between Celsius (checked) and Fahrenheit, showing the label of
 * the unit in use.
 */
public class SwitchTemperatureUnitButton extends ToggleButton {

    private CompoundButton.OnCheckedChangeListener listener;

    public SwitchTemperatureUnitButton(final Context context) {
        super(context);
    }

    public SwitchTemperatureUnitButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCelsiusLabel(final String label) {
        setTextOn(label);
        showUnit();
    }

    public void setFahrenheitLabel(final String label) {
        setTextOff(label);
        showUnit();
    }

    @Override
    public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener changeListener) {
        listener = changeListener;
        super.setOnCheckedChangeListener(changeListener);
    }

    /** Shows the unit in use, without telling the listener: it is a setting read back, not a change. */
    public void setCelsius(final boolean celsius) {
        super.setOnCheckedChangeListener(null);
        setChecked(celsius);
        super.setOnCheckedChangeListener(listener);
        showUnit();
    }

    private void showUnit() {
        setText(isChecked() ? getTextOn() : getTextOff());
    }
}
