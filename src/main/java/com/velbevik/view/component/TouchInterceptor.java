package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

/**
 * List whose rows can be dragged to another place. A row starts a drag through
 * {@link #startDrag(View, int, MotionEvent)}; a picture of the row then follows the finger. Each time
 * the finger passes over another row, the adapter (a {@link ChangeListener}) is told to move the
 * dragged item there ({@link ChangeListener#notifyRangeChanged}), and told once more when the row is
 * dropped ({@link ChangeListener#notifyChanged}).
 */
public class TouchInterceptor extends ListView {

	private final Paint dragPaint = new Paint();
	/**
	 * Picture of the dragged row
	 */
	private Bitmap dragBitmap;
	/**
	 * Position the dragged item now has in the list
	 */
	private int dragPosition = INVALID_POSITION;
	/**
	 * Id of the dragged item
	 */
	private long dragId;
	/**
	 * Distance between the finger and the top of the dragged row
	 */
	private int touchOffset;
	/**
	 * Top of the picture of the dragged row, in list coordinates
	 */
	private int dragTop;

	public TouchInterceptor(Context context) {
		super(context);
		dragPaint.setAlpha(180);
	}

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(180);
	}

	public TouchInterceptor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dragPaint.setAlpha(180);
	}

	/**
	 * Starts dragging a row
	 * 
	 * @param row the row view, a child of this list
	 * @param id the id of the row's item
	 * @param event the touch that starts the drag, in the row's coordinates
	 */
	public final void startDrag(View row, int id, MotionEvent event) {
		int position = getPositionForView(row);
		if (position == INVALID_POSITION || row.getWidth() <= 0 || row.getHeight() <= 0) {
			return;
		}
		stopDrag();
		dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(dragBitmap));
		dragPosition = position;
		dragId = id;
		touchOffset = (int) event.getY();
		dragTop = row.getTop();
		invalidate();
	}

	/**
	 * @return true while a row is dragged
	 */
	public final boolean isDragging() {
		return dragBitmap != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isDragging() || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDragging()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int y = (int) ev.getY();
			dragTop = y - touchOffset;
			int target = pointToPosition(getWidth() / 2, y);
			if (target != INVALID_POSITION && target != dragPosition) {
				ChangeListener listener = getChangeListener();
				if (listener != null) {
					listener.notifyRangeChanged(dragPosition, target, dragId);
				}
				dragPosition = target;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			ChangeListener listener = getChangeListener();
			if (listener != null) {
				listener.notifyChanged();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, 0, dragTop, dragPaint);
		}
	}

	private void stopDrag() {
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		dragPosition = INVALID_POSITION;
		invalidate();
	}

	/**
	 * @return the adapter when it listens to the moves, else null
	 */
	private ChangeListener getChangeListener() {
		Adapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof ChangeListener ? (ChangeListener) adapter : null;
	}
}
