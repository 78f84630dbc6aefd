/*
 * Toggle for POI buttons that uses white text when on and dark grey text when off, upper-cases the
 * instruction with the default locale, and shows a flat pressed color while disabled. setEnabled
 * applies that color or restores the background for the current selection. setChecked reapplies
 * the color after the parent's handling whenever the button is disabled.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

import java.util.Locale;

/**
 * ViewToggle specialized for POI buttons
 */
public class PoiButtonIconTextViewToggle extends IconTextViewToggle {

    public PoiButtonIconTextViewToggle(Context context) {
        super(context);
    }

    public PoiButtonIconTextViewToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void initViews(Context context) {
        super.initViews(context);
        if (!isInEditMode()) {
            useValidationBackground();
            useCancelBackground();
            setTextColorOn(AppUtils.getColor(getContext(), R.color.white));
            setTextColorOff(AppUtils.getColor(getContext(), R.color.darkGreyColor));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void setChecked(boolean checked) {
        super.setChecked(checked);
        if (!isEnabled()) { // Change the color for disable button
            // Clearing the background resource first drops the state drawable before the flat
            // color is set.
            setBackgroundResource(0);
            setBackgroundColor(AppUtils.getColor(getContext(), R.color.MainBackGroundcolor_pressed));
        }
    }

    @Override
    public final void setTexts(String instruction, String textOn, String textOff) {
        // A null instruction throws a NullPointerException here, before the parent is called.
        super.setTexts(instruction.toUpperCase(Locale.getDefault()), textOn, textOff);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            // restore the background of the current selection state
            if (selectedBackgroundRes != -1 && unselectedBackgroundRes != -1) {
                setBackgroundResource(selected ? selectedBackgroundRes : unselectedBackgroundRes);
            }
        } else { // Change the color for disable button
            setBackgroundResource(0);
            setBackgroundColor(AppUtils.getColor(getContext(), R.color.MainBackGroundcolor_pressed));
        }
    }
}
