// Stand-in for Enterprise Architect's Java API (org.sparx): in-memory, written from this project's callers.
package org.sparx;

public class Diagram {
	private final int id;
	private final String name;
	private final String type;
	private final Collection<DiagramObject> diagramObjects = new Collection<DiagramObject>((geometry, type) -> new DiagramObject(geometry), o -> null);
	private final Collection<DiagramLink> diagramLinks = new Collection<DiagramLink>((name, type) -> new DiagramLink(), l -> null);

	Diagram(int id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String GetName() {
		return name;
	}

	public String GetType() {
		return type;
	}

	public int GetDiagramID() {
		return id;
	}

	public Collection<DiagramObject> GetDiagramObjects() {
		return diagramObjects;
	}

	public Collection<DiagramLink> GetDiagramLinks() {
		return diagramLinks;
	}

	/** Not read back by the callers. */
	public void SetExtendedStyle(String style) {
	}

	public void Update() {
	}
}
