// Stand-in for org.mapsforge.b.a.a_2, an obfuscated singleton of the customised mapsforge 0.3 fork's map module
// whose real name is unknown: b() = getInstance, a(boolean) switches it on or off (the project switches it on
// before showing a map, "preloading" it). The stand-in reads no map file, so it only keeps the switch.
package org.mapsforge.b.a;

public final class a_2 {
	private static final a_2 INSTANCE = new a_2();

	private volatile boolean enabled;

	private a_2() {
	}

	public static a_2 b() {
		return INSTANCE;
	}

	public void a(boolean enabled) {
		this.enabled = enabled;
	}
}
