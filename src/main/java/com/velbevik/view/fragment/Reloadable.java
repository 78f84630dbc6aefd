/*
 * Single-method contract for components that can refresh their content when asked.
 */
package com.velbevik.view.fragment;

public interface Reloadable {
    void reload();
}
