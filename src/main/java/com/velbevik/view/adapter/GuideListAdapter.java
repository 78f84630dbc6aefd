/*
 * Renders guide categories as list rows with icon text and a title. The row layout depends on
 * whether the category is a subject, and the text colors on whether it is selectable. Colors are
 * resolved once in the constructor and reused for every row. Item ids come from each category's
 * id, and isEnabled follows selectable, so rows that are not selectable can't be clicked. Rows are
 * recycled through a GuideItemViewHolder kept in each view's tag.
 */
package com.velbevik.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.model.GuideCategory;

import java.util.List;

public class GuideListAdapter extends ArrayAdapter<GuideCategory> {
	/*
	 * all color values are retrieved once here
	 */
	private final int mainColor;
	private final int backgroundColor;
	private final int greyTextColor;
	private final int pressedColor;

	/**
	 * Whether rows alternate their colors; always false.
	 */
	public final boolean alternateRows;

	public GuideListAdapter(final List<GuideCategory> data, final boolean alternateRows_param,
			final Context context) {
		// The resource ids are 0 because getView inflates its own layouts.
		super(context, 0, 0, data);
		mainColor = AppUtils.getColor(context,
				R.color.mainColor);
		backgroundColor = AppUtils.getColor(context,
				R.color.MainBackGroundcolor);
		greyTextColor = AppUtils.getColor(context,
				R.color.TGDarkGreyColor);
		pressedColor = AppUtils.getColor(context,
				R.color.MainBackGroundcolor_pressed);
		alternateRows = false;
	}

	@Override
	public long getItemId(final int position) {
		// Returns the category's own id, so list item ids stay tied to the category rather than to
		// its position.
		return getItem(position).id;
	}

	/**
	 * @return the resource id of the layout for {@link GuideCategory} items
	 * @see R.layout#list_view_v3_item
	 */
	public int getItemLayoutId() {
		return R.layout.list_view_v3_item;
	}

	@Override
	public View getView(final int position, final View row, final ViewGroup parent) {
		View ret = row;
		try {
			// The view type matters only when a fresh row is inflated; a recycled row keeps its
			// layout, which fits because the list recycles within the same type.
			final int viewType = getItemViewType(position);
			GuideItemViewHolder holder = null;

			if (row != null) {
				holder = (GuideItemViewHolder) row.getTag();
			} else {
				final Context context = parent.getContext();
				final LayoutInflater inflater = (LayoutInflater) context
						.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Type 0 inflates getItemLayoutId() so subclasses can swap that layout; type 1
				// inflates the subject layout.
				switch (viewType) {

					case 0:
						// NOTE: Allow overriding (subclasses!)
						ret = inflater.inflate(getItemLayoutId(), parent, false);
						break;
					case 1:
						ret = inflater.inflate(R.layout.list_view_v3_item_subject,
								parent,
								false);
						break;
					case 3:
						ret = inflater.inflate(R.layout.list_view_v3_item_navigation,
								parent, false);
				}
				holder = new GuideItemViewHolder(ret);

				// bind the holder
				ret.setTag(holder);
			}

			final GuideCategory guide = getItem(position);
			// Rows that aren't subjects get a transparent icon background, so a recycled subject
			// row does not keep its subject color.
			holder.iconView.setBackgroundColor(guide.isSubject
					? guide.subjectColor
					: Color.TRANSPARENT);
			holder.iconView.setText(guide.icon);
			holder.itemButton.setText(guide.title);

			// flag for alternate color
			if (alternateRows) {
				// calculate the real bool value which we need to determine the
				// background color
				final boolean alternateRealFlag = (position % 2 == 0);

				if (guide.selectable) {
					ret.setBackgroundColor(alternateRealFlag
							? backgroundColor
							: mainColor);
				} else {
					ret.setBackgroundColor(backgroundColor);
				}

				// now for the text view
				if (guide.selectable) {
					if (guide.isSubject) {
						holder.iconView.setTextColor(guide.subjectTextColor);
						holder.itemButton
								.setTextColor(alternateRealFlag
										? greyTextColor
										: backgroundColor);
					} else {
						holder.iconView.setTextColor(alternateRealFlag
								? mainColor
								: backgroundColor);
						holder.itemButton
								.setTextColor(alternateRealFlag
										? greyTextColor
										: backgroundColor);
					}
				} else {
					if (guide.isSubject) {
						holder.iconView.setTextColor(guide.subjectTextColor);
						holder.itemButton.setTextColor(pressedColor);
					} else {
						holder.iconView.setTextColor(pressedColor);
						holder.itemButton.setTextColor(pressedColor);
					}
				}
			} else {
				// Without alternation, icon text is mainColor for selectable non-subjects,
				// pressedColor for the other non-subjects and the subject's own color for
				// subjects; the title is grey when selectable and pressedColor otherwise.
				if (!guide.isSubject) {
					holder.iconView.setTextColor(guide.selectable
							? mainColor
							: pressedColor);
				} else {
					holder.iconView.setTextColor(guide.subjectTextColor);
				}

				holder.itemButton
						.setTextColor(guide.selectable
								? greyTextColor
								: pressedColor);
			}
		} catch (final Exception e) {
		}
		return ret;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(final int position) {
		final GuideCategory categ = getItem(position);
		return categ.selectable;
	}

	@Override
	public int getItemViewType(final int position) {
		final GuideCategory categ = getItem(position);
		// Subjects map to type 1 and all other categories to type 0.
		return categ.isSubject
				? 1
				: 0;
	}

	@Override
	public int getViewTypeCount() {
		// Declaring three types makes the list keep separate recycle pools and pass back only rows
		// of the matching type.
		return 3;
	}

}
