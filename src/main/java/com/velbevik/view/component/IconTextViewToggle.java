package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;

/**
 * ViewToggle containing a textView informing the user about the effect of this
 * toggle and an icon. colored according to the checked state
 */
public class IconTextViewToggle extends LinearLayout {

	/**
	 * Current selection state
	 */
	public boolean selected;
	/**
	 * Default background drawable for selected state
	 */
	protected int selectedBackgroundRes = -1;
	/**
	 * Default background drawable for unselected state
	 */
	protected int unselectedBackgroundRes = -1;
	/**
	 * Main clickable view
	 */
	private View mainButton;
	/**
	 * Text displayed when toggle is ON (selected state)
	 */
	private String textOn;
	/**
	 * Text displayed when toggle is OFF (unselected state)
	 */
	private String textOff;
	/**
	 * Color of textViews when selected
	 */
	private int textColorOn = Color.WHITE;
	/**
	 * Color of textViews when not selected
	 */
	private int textColorOff = Color.WHITE;
	/**
	 * View displaying the toggle icon
	 */
	private TextView iconView;
	/**
	 * View displaying the instruction text
	 */
	protected TextView instructionView;

	public IconTextViewToggle(Context context) {
		super(context);
		initViews(context);
	}

	public IconTextViewToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Instantiate child views
	 * 
	 * @param context context
	 */
	protected void initViews(Context context) {
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.icon_text_view_toggle,
					this, true);
			mainButton = findViewById(R.id.mainButton);
			mainButton.setId(getId());
			iconView = (TextView) findViewById(R.id.iconBtn);
			iconView.setTypeface(FontUtils.getIconTypeface(getContext().getApplicationContext()));
			instructionView = (TextView) findViewById(R.id.instructionTV);
			instructionView
			.setTypeface(FontUtils.getTextTypeface(getContext().getApplicationContext()));
		}
	}

	/**
	 * Set the checked state update icon and update background
	 * 
	 * @param checked state to apply
	 */
	public void setChecked(boolean checked) {
		this.selected = checked;
		if (selectedBackgroundRes != -1 && unselectedBackgroundRes != -1) {
			setBackgroundResource(checked ? selectedBackgroundRes
					: unselectedBackgroundRes);
		}
		if (!AppUtils.isNullOrEmpty(textOff) && !AppUtils.isNullOrEmpty(textOn)) {
			iconView.setText(checked ? textOn : textOff);
		}
		int textColor = checked ? textColorOn : textColorOff;
		if (iconView != null) {
			iconView.setTextColor(textColor);
		}
		if (instructionView != null) {
			instructionView.setTextColor(textColor);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		if (mainButton != null) {
			mainButton.setOnClickListener(l);
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		if (mainButton != null) {
			mainButton.setBackgroundColor(color);
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		mainButton.setBackgroundResource(resid);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		if (mainButton != null) {
			mainButton.setBackgroundDrawable(background);
		}
	}

	/**
	 * To be called from constructor. set validation background resource as
	 * checked default background
	 */
	public final void useValidationBackground() {
		selectedBackgroundRes = R.drawable._dialog_button_validation_bkg;
	}

	/**
	 * To be called from constructor. set cancel background resource as
	 * unchecked default background
	 */
	public final void useCancelBackground() {
		unselectedBackgroundRes = R.drawable._dialog_button_cancel_bkg_no_border;
	}

	/**
	 * Set the texts values to be displayed according the checked state
	 * 
	 * @param instruction instruction text
	 * @param textOn text for checked state
	 * @param textOff text for unchecked state
	 */
	public void setTexts(String instruction, String textOn, String textOff) {
		if (instructionView != null) {
			instructionView.setText(instruction);
		}
		this.textOn = textOn;
		this.textOff = textOff;
	}

	/**
	 * To be called from constructor. set text color to be applied according the
	 * checked state
	 * 
	 * @param colorOff color for unchecked state
	 */
	public final void setTextColorOff(int colorOff) {
		textColorOff = colorOff;
	}

	/**
	 * To be called from constructor. set text color to be applied according the
	 * checked state
	 * 
	 * @param colorOn color for checked state
	 */
	public final void setTextColorOn(int colorOn) {
		textColorOn = colorOn;
	}

	/**
	 * Clear views references to avoid memory leak
	 */
	public final void clearViews() {
		mainButton = null;
		textOn = null;
		textOff = null;
		iconView = null;
		instructionView = null;
	}
}
