package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velbevik.view.component.police.TextViewKelsonRegular;

/**
 * Specialized TextView that handle touch event when disabled. Call a Checkable's interface Instance when being clicked
 * 
 * 
 */
public class OnClickWhenDisableButton extends TextViewKelsonRegular {

    /**
     * Instance shared to track user input
     */
    private Checkable clickHandler;

    public OnClickWhenDisableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instance shared to track user input
     *
     */
    public final void setClickHandler(Checkable i) {
        clickHandler = i;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isEnabled() && clickHandler != null) {
                setEnabled(false);
                if (clickHandler.isChecked()) {
                    return true;
                }
            }
        }
        if (isEnabled() && super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }
}
