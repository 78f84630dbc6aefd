package com.velbevik.view.component;

/**
 * Notification interface for changes of a data source
 */
public interface ChangeListener {

    /**
     * Notifies observers that the data has changed
     */
    void notifyChanged();

    /**
     * Notifies observers of a range of change.
     *
     * @param from Starting index
     * @param to   Ending index
     * @param id   id of the item that reported the action.
     */
    void notifyRangeChanged(int from, int to, long id);
}
