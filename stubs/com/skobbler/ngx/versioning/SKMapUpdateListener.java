// Stand-in for com.skobbler.ngx.versioning.SKMapUpdateListener (Skobbler/Telenav maps SDK 2.x).
package com.skobbler.ngx.versioning;

public interface SKMapUpdateListener {
	void onNewVersionDetected(int newVersion);

	void onMapVersionSet(int newVersion);

	void onVersionFileDownloadTimeout();

	void onNoNewVersionDetected();
}
