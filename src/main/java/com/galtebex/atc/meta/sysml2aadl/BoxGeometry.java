package com.galtebex.atc.meta.sysml2aadl;

/**
 * A diagram box in Enterprise Architect's geometry form "l=..;r=..;t=..;b=..;".
 */
public class BoxGeometry {
	public int left, right, top, bottom;

	public BoxGeometry(int left, int right, int top, int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	/**
	 * Reads the form toString writes; null or empty gives zeros.
	 */
	public BoxGeometry(String geometry) {
		if (geometry == null) return;
		for (String entry : geometry.split(";")) {
			String[] pair = entry.split("=", 2);
			if (pair.length < 2) continue;
			int value = Integer.parseInt(pair[1].trim());
			switch (pair[0].trim()) {
				case "l" -> left = value;
				case "r" -> right = value;
				case "t" -> top = value;
				case "b" -> bottom = value;
				default -> { }
			}
		}
	}

	public String toString() {
		return "l=" + left + ";r=" + right + ";t=" + top + ";b=" + bottom + ";";
	}
}
