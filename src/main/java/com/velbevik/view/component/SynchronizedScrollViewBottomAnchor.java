/*
 * Scroll view that aligns a follower view's bottom with an anchor view's bottom. Once scrolling
 * reaches the follower's top, the follower is pinned to the top edge. Handler message 1 marks the
 * start of pinning and message 0 its end; bottomReached makes each change send once. anchorView,
 * followerView and handler have no setter here, and nothing happens while either view is null.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class SynchronizedScrollViewBottomAnchor extends ScrollView {

	/**
	 * True while the follower is pinned; starts false.
	 */
	private boolean bottomReached;
	private View anchorView;
	private View followerView;
	Handler handler;

	public SynchronizedScrollViewBottomAnchor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SynchronizedScrollViewBottomAnchor(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private void syncFollower() {

		if (this.anchorView != null && this.followerView != null) {

			// Aligns bottoms: anchor bottom 900 and follower bottom 850 move the follower down by
			// 50.
			int delta =anchorView.getBottom() - followerView.getBottom();
			followerView.offsetTopAndBottom(delta);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		syncFollower();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

	
		super.onScrollChanged(l, t, oldl, oldt);

		if (this.anchorView != null && this.followerView != null) {

			// Negative while the follower is below the viewport top: scrollY 100 with follower top
			// 180 gives -80.
			int followerDelta = this.getScrollY()-followerView.getTop();
			
			if (followerDelta < 0) {
				// Message 0 is sent only on the change from pinned to unpinned, not on every
				// scroll.
				if (this.bottomReached && this.handler != null) {
					this.handler.sendEmptyMessage(0);
				}
				this.bottomReached = false;
				syncFollower();
			} else {
				// Follower reached the top: pin it and send the first event
				followerView.offsetTopAndBottom(followerDelta);
				// With no handler the flag stays false, so no pinned state is recorded.
				if (!this.bottomReached && this.handler != null) {
					this.bottomReached = true;
					this.handler.sendEmptyMessage(1);
				}
			}
		}
	}
}
