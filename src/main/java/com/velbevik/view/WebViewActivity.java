/*
 * Adds nothing to WebViewActivityDefault, giving it a concrete, launchable subclass.
 */
package com.velbevik.view;

public class WebViewActivity extends WebViewActivityDefault {
}
