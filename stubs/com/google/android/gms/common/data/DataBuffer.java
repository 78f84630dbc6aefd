// Stand-in for com.google.android.gms.common.data.DataBuffer (Google Play services): a list of results.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Backed by a copied list, not the library's DataHolder.
 */
public class DataBuffer<T> implements Iterable<T> {
	private final List<T> items;

	public DataBuffer(List<T> items) {
		this.items = new ArrayList<T>(items);
	}

	public int getCount() {
		return items.size();
	}

	public T get(int position) {
		return items.get(position);
	}

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}

	public void release() {
		items.clear();
	}
}
