package com.velbevik.view.component.police;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextMtrip extends EditText {

    /** Told when the clear icon (the end drawable) is tapped */
    private OnClickListener clearClickListener;

    public EditTextMtrip( final Context context ) {
        super( context );
    }

    public EditTextMtrip( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
    }

    public EditTextMtrip( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );
    }

    /**
     * @return the field's edit text: the field itself
     */
    public final EditText getEditText() {
        return this;
    }

    public final void addTextWatcher( final TextWatcher watcher ) {
        addTextChangedListener( watcher );
    }

    public final void removeTextWatcher( final TextWatcher watcher ) {
        removeTextChangedListener( watcher );
    }

    /**
     * @param listener told when the clear icon at the end of the field is tapped
     */
    public final void setClearClickListener( final OnClickListener listener ) {
        clearClickListener = listener;
    }

    /**
     * @return true when the field holds more than blanks
     */
    public final boolean hasValidText() {
        return getText() != null && getText().toString().trim().length() > 0;
    }

    /**
     * Shows the message as the field's error and brings the field into focus
     */
    public final void showError( final String message ) {
        setError( message );
        requestFocus();
    }

    @Override
    public boolean onTouchEvent( final MotionEvent event ) {
        final Drawable clear = getCompoundDrawables()[2];
        if ( clearClickListener != null && clear != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width() ) {
            clearClickListener.onClick( this );
            return true;
        }
        return super.onTouchEvent( event );
    }
}
