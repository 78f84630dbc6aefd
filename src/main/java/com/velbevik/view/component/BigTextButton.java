package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text button of the home menu: the label is centred and the view takes clicks. Subclasses add
 * their look in {@link #initView()}.
 */
public abstract class BigTextButton extends TextView {

    public BigTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BigTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
