// Stand-in for com.google.android.gms.common.api.Status (Google Play services): a plain value class.
package com.google.android.gms.common.api;

/**
 * Holds only a code; the library's Status also has a message and resolution, so toString always
 * shows resolution=null.
 */
public final class Status implements Result {
	/** CommonStatusCodes.SUCCESS */
	public static final int SUCCESS = 0;
	/** CommonStatusCodes.NETWORK_ERROR */
	public static final int NETWORK_ERROR = 7;
	/** CommonStatusCodes.ERROR */
	public static final int ERROR = 13;

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode <= 0;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Status && ((Status) o).statusCode == statusCode;
	}

	@Override
	public int hashCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		String name;
		switch (statusCode) {
		case SUCCESS:
			name = "SUCCESS";
			break;
		case NETWORK_ERROR:
			name = "NETWORK_ERROR";
			break;
		case ERROR:
			name = "ERROR";
			break;
		default:
			name = "unknown status code: " + statusCode;
		}
		return "Status{statusCode=" + name + ", resolution=null}";
	}
}
