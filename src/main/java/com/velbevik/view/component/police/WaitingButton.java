/*
 * Shows a clickable child view that, when clicked, runs an AsyncLoader's load off the UI thread
 * while a progress bar takes the button's place. The constructors inflate the layout and read the
 * button id from XML attributes; onFinishInflate finds that button and attaches the click handler.
 * The task comes from setTask, and the running flag allows only one load at a time. On success
 * both views stay hidden; otherwise the button reappears.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.depaso.euskadiguide.R;

/**
 * A button that presents the user a spinner to indicate that they should wait
 * for a background action to finish.
 */
public class WaitingButton extends FrameLayout {
	/**
	 * Read from the WaitingButton_buttonId attribute; stays 0 when the attribute is missing or the
	 * view is built without attributes.
	 */
	private int buttonId;
    View button;

	View progressBar;
	AsyncLoader task;

	/**
	 * True from the click until onPostExecute; clicks in between are ignored.
	 */
	boolean running = false;
	boolean pending = false;
	
	public WaitingButton(Context context) {
		super(context);
		initView(null);
	}

	public WaitingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public WaitingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	private void initView(AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Attaching to this frame makes the inflated children searchable by findViewById below.
		inflater.inflate(R.layout.waiting_button, this, true);

		progressBar = findViewById(R.id.buttonPG);
		progressBar.setVisibility(View.INVISIBLE);
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.WaitingButton, 0, 0);
			buttonId = ta.getResourceId(R.styleable.WaitingButton_buttonId, 0);
			ta.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The button is looked up once, after XML children exist; if no view has buttonId, clicks
		// do nothing.
		if (button == null) {
            button = findViewById(buttonId);

            if (button != null) {
            	button.setOnClickListener(new OnClickListener() {
        			@Override
        			public final void onClick(View view) {
        				if (task != null && !running) {
        					pending = false;
        					
        					if (task.canStart()) {
        						// Kept in a local so a later setTask or release does not change
        						// which loader this run uses.
        						final AsyncLoader loader = task;

        						// Set on the UI thread before execute, so a quick second click
        						// cannot start a second run.
        						running = true;

        						new AsyncTask<Void, Void, Object>() {
        							@Override
        							protected final Object doInBackground(Void... params) {
        								return loadData();
        							}

        							private Object loadData() {
        								// A thrown exception becomes a null result, which
        								// isSuccessful then judges.
        								try {
        									if (loader != null) {
        										return loader.load();
        									}
        								} catch (Exception ex) {
        									;
        								}

        								return null;
        							}

        							@Override
        							protected final void onPreExecute() {
        								super.onPreExecute();

        								if (loader != null) {
        									loader.onPrepare();
        								}

        								button.setVisibility(View.INVISIBLE);
        								progressBar.setVisibility(View.VISIBLE);
        							}

        							@Override
        							protected final void onPostExecute(Object data) {
        								super.onPostExecute(data);

        								running = false;

        								// Views may have been nulled by release during loading, so
        								// each is checked before use.
        								if (
        									loader != null && 
        									loader.isSuccessful(data) &&
        									button != null &&
        									progressBar != null
        								) {
        									button.setVisibility(View.INVISIBLE);
        									progressBar.setVisibility(View.INVISIBLE);
        								} else if (button != null && progressBar != null) {
        									button.setVisibility(View.VISIBLE);
        									progressBar.setVisibility(View.INVISIBLE);
        								}
        							}
        						}.execute();
        					}
        				}
        			}
        		});
            }
		}
	}

	/**
	 * Sets the task that runs when the button is clicked.
	 */
	public final void setTask(AsyncLoader t) {
		task = t;
	}
	
	/**
	 * Release all the resources of this view.
	 */
	public final void release() {
		// A load already started keeps its own loader reference; its onPostExecute then skips the
		// view updates.
		task = null;
		progressBar = null;
		button = null;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// Until onFinishInflate finds the button, only the frame itself changes state.
		if (button != null) {
			button.setEnabled(enabled);
		}
	}
}
