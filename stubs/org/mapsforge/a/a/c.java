// Stand-in for org.mapsforge.a.a.c, the obfuscated Point (core.model) of the customised mapsforge 0.3 fork:
// a = x, b = y (pixels).
package org.mapsforge.a.a;

public class c {
	public final double a;
	public final double b;

	public c(double x, double y) {
		this.a = x;
		this.b = y;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof c)) {
			return false;
		}
		c other = (c) o;
		return Double.compare(a, other.a) == 0 && Double.compare(b, other.b) == 0;
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(a) * 31 + Double.doubleToLongBits(b);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "x=" + a + ", y=" + b;
	}
}
