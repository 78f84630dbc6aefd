// Stand-in for com.facebook.share.model.ShareContent (Facebook Android SDK 4.x): base of the shared contents.
package com.facebook.share.model;

public abstract class ShareContent {
	ShareContent() {
	}
}
