/*
 * Stand-in for the design library's android.support.design.widget.Snackbar (no registry here serves it;
 * its Callback is the obfuscated ah in the first commit). It shows its text, and its action as a button,
 * in a bar at the bottom of the screen's content frame (the nearest FrameLayout above the given view),
 * and takes the bar away when the action is clicked, when dismiss() is called or after a time: every bar
 * stays as long as LENGTH_LONG, the only duration the project passes. No animation.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {

    public static final int LENGTH_LONG = 0;

    /** how long a bar stays, in ms (the design library's LENGTH_LONG) */
    private static final int DURATION_MS = 2750;

    private final ViewGroup targetParent;

    private final LinearLayout barView;

    private final TextView messageView;

    private Callback callback;

    private boolean shown;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dismiss(Callback.DISMISS_EVENT_TIMEOUT);
        }
    };

    private Snackbar(ViewGroup parent, CharSequence text) {
        targetParent = parent;
        final Context context = parent.getContext();
        final float density = context.getResources().getDisplayMetrics().density;
        barView = new LinearLayout(context);
        barView.setOrientation(LinearLayout.HORIZONTAL);
        barView.setGravity(Gravity.CENTER_VERTICAL);
        barView.setBackgroundColor(0xFF323232);
        final int padding = (int) (12 * density);
        barView.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(text);
        barView.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * Makes a bar showing the given text in the content frame that holds the given view.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        final ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        // duration is ignored: every bar stays 2750 ms, unlike the design library, which honours
        // LENGTH_SHORT and LENGTH_INDEFINITE.
        return new Snackbar(parent, text);
    }

    /**
     * @return the screen's content frame above the view, else the outermost FrameLayout above it
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    public Snackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Adds a button with the given text; clicking it tells the listener and dismisses the bar.
     */
    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        // Each call adds a button, even for empty text or a null listener; the design library
        // keeps one action view and hides it in that case.
        final Button actionView = new Button(barView.getContext());
        actionView.setText(text);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss(Callback.DISMISS_EVENT_ACTION);
            }
        });
        barView.addView(actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        if (shown) {
            return;
        }
        shown = true;
        targetParent.addView(barView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        barView.postDelayed(timeout, DURATION_MS);
    }

    public void dismiss() {
        dismiss(Callback.DISMISS_EVENT_MANUAL);
    }

    private void dismiss(int event) {
        if (!shown) {
            return;
        }
        shown = false;
        barView.removeCallbacks(timeout);
        targetParent.removeView(barView);
        if (callback != null) {
            callback.onDismissed(this, event);
        }
    }

    /**
     * Told when a bar is taken away, and why (one of the DISMISS_EVENT_ values).
     */
    public abstract static class Callback {

        public static final int DISMISS_EVENT_ACTION = 1;

        public static final int DISMISS_EVENT_TIMEOUT = 2;

        public static final int DISMISS_EVENT_MANUAL = 3;

        public void onDismissed(Snackbar snackbar, int event) {
        }
    }
}
