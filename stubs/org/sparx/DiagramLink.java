// Stand-in for Enterprise Architect's Java API (org.sparx): in-memory, written from this project's callers.
package org.sparx;

public class DiagramLink {
	private int connectorId;
	private String geometry = "";
	private String style = "";
	private String path = "";

	public int GetConnectorID() {
		return connectorId;
	}

	public void SetConnectorID(int connectorId) {
		this.connectorId = connectorId;
	}

	public String GetGeometry() {
		return geometry;
	}

	public void SetGeometry(String geometry) {
		this.geometry = geometry;
	}

	public String GetStyle() {
		return style;
	}

	public void SetStyle(String style) {
		this.style = style;
	}

	public String GetPath() {
		return path;
	}

	public void SetPath(String path) {
		this.path = path;
	}

	/**
	 * Does nothing here; in Enterprise Architect, Update saves the link's changes.
	 */
	public void Update() {
	}
}
