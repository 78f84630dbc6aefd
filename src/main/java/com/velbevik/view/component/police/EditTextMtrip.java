package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextMtrip extends EditText {

    public EditTextMtrip( final Context context ) {
        super( context );
    }

    public EditTextMtrip( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
    }

    public EditTextMtrip( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );
    }

}
