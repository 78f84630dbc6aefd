// Stand-in for com.skobbler.ngx.map.SKPolyline (Skobbler/Telenav maps SDK 2.x): keeps what is set.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.List;

public class SKPolyline {
	private int identifier;
	private float[] color;
	private float[] outlineColor;
	private int lineSize;
	private List<SKCoordinate> nodes = new ArrayList<SKCoordinate>();

	public SKPolyline() {
	}

	public int getIdentifier() {
		return identifier;
	}

	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}

	public void setColor(float[] color) {
		this.color = color;
	}

	public void setOutlineColor(float[] outlineColor) {
		this.outlineColor = outlineColor;
	}

	public void setLineSize(int lineSize) {
		this.lineSize = lineSize;
	}

	public void setNodes(List<SKCoordinate> nodes) {
		this.nodes = nodes;
	}
}
