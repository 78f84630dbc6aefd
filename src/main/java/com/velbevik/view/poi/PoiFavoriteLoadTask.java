/*
 * Loader that decides whether a POI fragment's favorite indicator should be visible and hands the
 * answer back to that fragment. loadInBackground computes the flag. deliverResult passes it to
 * onVisibilityChanged only while the fragment is present. onFinished then asks the fragment to
 * refresh its data.
 */
package com.velbevik.view.poi;

import com.velbevik.app.AppState;
import com.velbevik.time.BrowserMode2;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AsyncLoader;

public final class PoiFavoriteLoadTask extends AsyncLoader {

	final PoiFragment fragment;
	
	protected PoiFavoriteLoadTask(PoiFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	protected final Object loadInBackground() {
		return loadFavoriteFlag();
	}

	@Override
	protected final void deliverResult(Object data) {
		Boolean visible = (Boolean) data; 
		if (!fragment.isGone()) {
			fragment.onVisibilityChanged(visible);
		}
	}
	
	/**
	 * Only the three guide-browser modes listed consult the fragment's DAO. Any other or null
	 * mode, a gone fragment, or any exception yields false.
	 */
	private Boolean loadFavoriteFlag() {
		Boolean result = false;
		try {
			if (!fragment.isGone()) {
				final BrowserMode2 browserMode = AppState.getInstance().poiBrowserMode;
				if (browserMode != null) {
					switch (browserMode) {
					case GUIDE_BROWSER_ACCO:
					case GUIDE_BROWSER_ADD_TO_MY_TRIP:
					case GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE:
						result = fragment.isFavorite();
						break;
					}
				}
			}
			else {
				result = false;
			}
		}
		catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;
	}

	@Override
	protected final void onFinished() {
		fragment.onDataRefresh();
	}
}
