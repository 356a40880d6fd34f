// Stand-in for Enterprise Architect's Java API (org.sparx): in-memory, written from this project's callers.
package org.sparx;

/**
 * Placed by the geometry string given to AddNew, "l=10;r=110;t=20;b=60;" (null or empty: zeros).
 */
public class DiagramObject {
	private int elementId;
	private int left;
	private int right;
	private int top;
	private int bottom;
	private String style = "";

	DiagramObject(String geometry) {
		if (geometry == null) return;
		for (String entry : geometry.split(";")) {
			String[] pair = entry.split("=", 2);
			if (pair.length < 2) continue;
			switch (pair[0].trim()) {
				case "l" -> left = Integer.parseInt(pair[1].trim());
				case "r" -> right = Integer.parseInt(pair[1].trim());
				case "t" -> top = Integer.parseInt(pair[1].trim());
				case "b" -> bottom = Integer.parseInt(pair[1].trim());
				default -> { }
			}
		}
	}

	public int GetElementID() {
		return elementId;
	}

	public void SetElementID(int elementId) {
		this.elementId = elementId;
	}

	public int GetLeft() {
		return left;
	}

	public void SetLeft(int left) {
		this.left = left;
	}

	public int GetRight() {
		return right;
	}

	public void SetRight(int right) {
		this.right = right;
	}

	public int GetTop() {
		return top;
	}

	public void SetTop(int top) {
		this.top = top;
	}

	public int GetBottom() {
		return bottom;
	}

	public void SetBottom(int bottom) {
		this.bottom = bottom;
	}

	public String GetStyle() {
		return style;
	}

	public void SetStyle(String style) {
		this.style = style;
	}

	/** Not read back by the callers. */
	public void SetSequence(int sequence) {
	}

	/** Not read back by the callers: an object belongs to the diagram it was added to. */
	public void SetDiagramID(int diagramId) {
	}

	public void Update() {
	}
}
