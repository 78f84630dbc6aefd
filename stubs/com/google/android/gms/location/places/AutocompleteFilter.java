// Stand-in for com.google.android.gms.location.places.AutocompleteFilter (Google Play services Places): keeps its type filter.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
	private final int typeFilter;

	AutocompleteFilter(int typeFilter) {
		this.typeFilter = typeFilter;
	}

	public static final class Builder {
		/** AutocompleteFilter.TYPE_FILTER_NONE */
		private int typeFilter = 0;

		public Builder() {
		}

		public Builder setTypeFilter(int typeFilter) {
			this.typeFilter = typeFilter;
			return this;
		}

		public AutocompleteFilter build() {
			return new AutocompleteFilter(typeFilter);
		}
	}
}
