/*
 * Callbacks SwitchPoiDialog sends to its host after a visit changes or is deleted.
 */
package com.velbevik.view.trip;

public interface SwitchPoiListener {
    public void onVisitChanged();
    public void onPeriodChanged();
    public void onVisitDeleted();
}
