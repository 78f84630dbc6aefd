// Stand-in for com.google.android.gms.common.data.DataBufferUtils (Google Play services).
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
	private DataBufferUtils() {
	}

	/** Copies the items out of the buffer and releases it. */
	public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
		ArrayList<T> list = new ArrayList<T>(buffer.getCount());
		try {
			for (T item : buffer) {
				list.add(item);
			}
		} finally {
			buffer.release();
		}
		return list;
	}
}
