/*
 * Switch control whose touch handling can be filtered by time inside dispatchTouchEvent.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SwitchButton that can debounce taps: when enabled, touches within 500 ms
 * of the last accepted one are ignored.
 */

public class SwitchButton extends SwitchCompat {

    private  boolean debounceEnabled=false;
    /**
     * -1 marks that no touch has been accepted yet; any value below 1 counts as unset.
     */
    private long lastToggleTime=-1;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (debounceEnabled){
            // The first event always passes through and starts the timer.
            if (lastToggleTime<1){
                lastToggleTime=System.currentTimeMillis();
                return super.dispatchTouchEvent(ev);
            }else if(System.currentTimeMillis()-lastToggleTime>500){
                lastToggleTime=System.currentTimeMillis();
                return super.dispatchTouchEvent(ev);
            }
            // Returning false reports the event as unhandled, so the switch never sees it.
            return false;
        }else{
            return super.dispatchTouchEvent(ev);
        }


    }

}
