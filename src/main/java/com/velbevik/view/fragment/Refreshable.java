/*
 * Lets a pager adapter make a page fragment reload its content.
 */
package com.velbevik.view.fragment;

public interface Refreshable {
    void refresh();
}
