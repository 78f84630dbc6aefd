package com.velbevik.view.component;

import android.content.Context;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

/**
 * A "previous / next" pair of buttons over a sequence of items (a list, a cursor, a web view's history).
 * A click on "next" moves to the next item ({@link #moveNext()}, {@link #goForward()}) and then calls
 * {@link #onNext()}; "previous" likewise. The buttons' state is set through {@link #setViewState} (next)
 * and {@link #setViewStateFinal} (previous). The subclasses of the first commit name these hooks several
 * ways; each name hands on to the next one, so a subclass overrides whichever name it uses.
 *
 * @param <T> the item type
 */
public abstract class BaseNavigator<T> {

    protected int position;

    protected T item;

    public View nextView;

    public View previousView;

    /** Text colour of an enabled and of a disabled button. */
    protected int enabledColor;

    protected int disabledColor;

    /**
     * Binds the two buttons: their clicks move through the items. The first commit's callers hand the
     * "previous" button first (the constructors of ListNavigator and CursorNavigator pass theirs on in order).
     */
    public void bindViews(View previous, View next) {
        this.nextView = next;
        this.previousView = previous;
        Context context = next != null ? next.getContext() : previous != null ? previous.getContext() : null;
        if (context != null) {
            enabledColor = getActiveColor(context);
            disabledColor = getInactiveColor(context);
        }
        if (next != null) {
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveNext();
                    goForward();
                    onNext();
                }
            });
        }
        if (previous != null) {
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    movePrevious();
                    goBack();
                    onPrevious();
                }
            });
        }
    }

    protected void initViews(View previous, View next) {
        bindViews(previous, next);
    }

    protected int getActiveColor(Context context) {
        return AppUtils.getColor(context, R.color.mainColor);
    }

    protected int getInactiveColor(Context context) {
        return AppUtils.getColor(context, R.color.light_light_gray);
    }

    public final T getItem() {
        return item;
    }

    /** Shows the given item (when not null) and refreshes the state of both buttons. */
    public void update(T selected, int newPosition) {
        if (selected != null) {
            item = selected;
            position = newPosition;
        }
        if (nextView != null) {
            setViewState(nextView, nextView.isEnabled());
        }
        if (previousView != null) {
            setViewStateFinal(previousView, previousView.isEnabled());
        }
    }

    // ------------------------------------------------------------------ moving

    public abstract void moveNext();

    public abstract void movePrevious();

    protected void goForward() {
    }

    protected void goBack() {
    }

    /** Called after a click on "next" moved the navigator. */
    public void onNext() {
    }

    /** Called after a click on "previous" moved the navigator. */
    public void onPrevious() {
    }

    /** The item changed by a move back. */
    public void onItemChanged() {
    }

    /** The item changed by a move forward. */
    public void onItemSelected() {
    }

    // ------------------------------------------------------------------ button states

    /** Enables or disables the "next" button. */
    public void setViewState(View view, boolean enabled) {
        setNextEnabled(view, enabled);
    }

    public void setNextEnabled(View view, boolean enabled) {
        setNextButtonEnabled(view, enabled);
    }

    public void setNextButtonEnabled(View view, boolean enabled) {
        updateForwardState(view, enabled);
    }

    public void updateForwardState(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /** Enables or disables the "previous" button. */
    public void setViewStateFinal(View view, boolean enabled) {
        setPreviousEnabled(view, enabled);
    }

    public void setPreviousEnabled(View view, boolean enabled) {
        setPreviousButtonEnabled(view, enabled);
    }

    public void setPreviousButtonEnabled(View view, boolean enabled) {
        updateBackState(view, enabled);
    }

    public void updateBackState(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }
}
