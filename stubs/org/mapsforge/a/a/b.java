// Stand-in for org.mapsforge.a.a.b, the obfuscated MapPosition (core.model) of the customised mapsforge 0.3 fork:
// a = geoPoint, b = zoomLevel.
package org.mapsforge.a.a;

public class b {
	public final a_2 a;
	public final byte b;

	public b(a_2 geoPoint, byte zoomLevel) {
		this.a = geoPoint;
		this.b = zoomLevel;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof b)) {
			return false;
		}
		b other = (b) o;
		return b == other.b && (a == null ? other.a == null : a.equals(other.a));
	}

	@Override
	public int hashCode() {
		return 31 * (a == null ? 0 : a.hashCode()) + b;
	}

	@Override
	public String toString() {
		return "geoPoint=" + a + ", zoomLevel=" + b;
	}
}
