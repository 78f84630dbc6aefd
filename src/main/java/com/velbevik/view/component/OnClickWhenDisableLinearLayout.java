package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Specialized LinearLayout that handle touch event when disabled. Call a Checkable's interface Instance when being clicked
 */
public class OnClickWhenDisableLinearLayout extends LinearLayout {

    /**
     * Instance shared to track user input
     */
    private Checkable clickHandler;

    public OnClickWhenDisableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instance shared to track user input
     */
    public final void setClickHandler(Checkable i) {
        clickHandler = i;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Apply to all views
        for (int i = 0, count = getChildCount(); i < count; i++) {
            try {
                getChildAt(i).setEnabled(enabled);
            } catch (Exception e) { // stop at the first child that fails
                break;
            }
        }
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
