// Stand-in for com.skobbler.ngx.map.SKMapCustomPOI (Skobbler/Telenav maps SDK 2.x): an object the map reports as selected;
// the stand-in map reports none.
package com.skobbler.ngx.map;

public class SKMapCustomPOI {
	SKMapCustomPOI() {
	}
}
