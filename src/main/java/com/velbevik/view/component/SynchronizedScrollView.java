/*
 * Scroll view that keeps a follower view aligned with an anchor view's top. Once the anchor
 * scrolls above the visible top, the follower is pinned to that edge. Both views are protected
 * fields with no setter here, so nothing moves until other code assigns them.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class SynchronizedScrollView extends ScrollView {

	protected View anchorView;
	protected View followerView;

	public SynchronizedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SynchronizedScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private void syncFollower() {

		if (this.anchorView != null && this.followerView != null) {

			// offsetTopAndBottom moves by a delta, so the difference is computed first: anchor top
			// 300 and follower top 250 shift the follower down by 50.
			int delta = anchorView.getTop() - followerView.getTop();
			followerView.offsetTopAndBottom(delta);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Realigns after each layout, since layout sets child positions afresh.
		syncFollower();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

	
		super.onScrollChanged(l, t, oldl, oldt);

		if (this.anchorView != null && this.followerView != null) {

			// Negative once the anchor's top is above the viewport top: anchor top 100 with
			// scrollY 160 gives -60.
			int anchorDelta = anchorView.getTop() - this.getScrollY();
			int followerDelta = this.getScrollY() - followerView.getTop();
			if (anchorDelta < 0) {
				// Moves the follower to the scroll position so it sits at the top edge: follower
				// top 100 with scrollY 160 gives +60.
				followerView.offsetTopAndBottom(followerDelta);
			} else {
				syncFollower();
			}
		}
	}
}
