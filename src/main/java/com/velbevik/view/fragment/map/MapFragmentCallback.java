/*
 * Declares a callback type with no methods, so implementing it requires nothing.
 */
package com.velbevik.view.fragment.map;

public interface MapFragmentCallback {

}
