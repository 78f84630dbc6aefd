package com.velbevik.view.fragment;

/**
 * Receives the text typed in UserMessageDialog together with the position given when the dialog
 * was opened.
 */
public interface MessageSendListener {

	void onMessageSent(String message, int position);
}
