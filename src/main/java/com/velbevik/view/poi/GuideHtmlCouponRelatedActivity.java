/*
 * Shows an HTML POI detail loaded by an id read from app settings, and goes back to a single
 * coupon view. Every key getter, and the extra data, appends this class's full name to the
 * parent's value, so the state this screen stores and reads is kept apart from other screens built
 * on the same base class.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.PoiIdCursorQuery;
import com.velbevik.view.browse.GuideBrowserCouponListActivity;

public class GuideHtmlCouponRelatedActivity extends AbstractGuideHtmlPoiActivity {

    @Override
    public final CursorQuery getPoiLoader() {
        // The id comes from settings under this screen's own suffixed key from getPoiIdKey, so it
        // is whatever was last stored under that key.
        return new PoiIdCursorQuery(appSettings.getIntOrZero(getPoiIdKey()));
    }

    @Override
    protected final Object getExtraData() {
        return super.getExtraData() + GuideHtmlCouponRelatedActivity.class.getName();
    }

    @Override
    public final void handleBack() {
        super.handleBack();
        // Runs after the base back handling, then opens the coupon view for the current selectedId
        // with a null first argument.
        ActivityNavigator.getInstance().openCouponSingle(null, selectedId, this);
    }

    @Override
    protected final Class<?> getSubjectClass() {
        return GuideBrowserCouponListActivity.class;
    }

    @Override
    public final String getSubjectKey() {
        return super.getSubjectKey() + GuideHtmlCouponRelatedActivity.class.getName();
    }

    @Override
    public final String getSubtitle() {
        return super.getSubtitle() + GuideHtmlCouponRelatedActivity.class.getName();
    }

    @Override
    public final String getPoiIdKey() {
        // If the base returns key K, this returns K followed by
        // "com.velbevik.view.poi.GuideHtmlCouponRelatedActivity", giving getPoiLoader an id slot
        // no sibling screen shares.
        return super.getPoiIdKey() + GuideHtmlCouponRelatedActivity.class.getName();
    }

    @Override
    public final String getType() {
        return super.getType() + GuideHtmlCouponRelatedActivity.class.getName();
    }

    @Override
    public final String getLink() {
        return super.getLink() + GuideHtmlCouponRelatedActivity.class.getName();
    }

    @Override
    public final String getTagKey() {
        return super.getTagKey() + GuideHtmlCouponRelatedActivity.class.getName();
    }
}
