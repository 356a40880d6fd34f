// Stand-in for Enterprise Architect's Java API (org.sparx): in-memory, written from this project's callers.
package org.sparx;

import java.util.ArrayList;
import java.util.List;

/**
 * GetElements and GetEmbeddedElements are the same children. GetConnectors is every connector of
 * the repository with this element as client or supplier, found at call time; AddNew on it adds a
 * connector to the repository, whose ends are then set with SetClientID and SetSupplierID.
 */
public class Element {
	private final Repository repository;
	private final int id;
	private final int parentId;
	private final String name;
	private final String type;
	private int propertyType;
	private String stereotypeEx = "";
	private final Collection<Element> elements;
	private final Collection<TaggedValue> taggedValues = new Collection<TaggedValue>(TaggedValue::new, TaggedValue::GetName);
	private final Collection<Constraint> constraints = new Collection<Constraint>(Constraint::new, Constraint::GetName);
	private final Collection<Diagram> diagrams;

	Element(Repository repository, int id, String name, String type, int parentId) {
		this.repository = repository;
		this.id = id;
		this.name = name;
		this.type = type;
		this.parentId = parentId;
		elements = repository.newElements(id);
		diagrams = repository.newDiagrams();
	}

	public String GetName() {
		return name;
	}

	public String GetType() {
		return type;
	}

	public int GetElementID() {
		return id;
	}

	public int GetParentID() {
		return parentId;
	}

	public int GetPropertyType() {
		return propertyType;
	}

	public void SetPropertyType(int propertyType) {
		this.propertyType = propertyType;
	}

	public String GetStereotypeEx() {
		return stereotypeEx;
	}

	public void SetStereotypeEx(String stereotypeEx) {
		this.stereotypeEx = stereotypeEx;
	}

	/** The first entry of the StereotypeEx list. */
	public String GetStereotype() {
		int comma = stereotypeEx.indexOf(',');
		return comma < 0 ? stereotypeEx : stereotypeEx.substring(0, comma);
	}

	/** Replaces the first entry of the StereotypeEx list. */
	public void SetStereotype(String stereotype) {
		int comma = stereotypeEx.indexOf(',');
		stereotypeEx = comma < 0 ? stereotype : stereotype + stereotypeEx.substring(comma);
	}

	public Collection<Element> GetElements() {
		return elements;
	}

	public Collection<Element> GetEmbeddedElements() {
		return elements;
	}

	public Collection<Connector> GetConnectors() {
		List<Connector> own = new ArrayList<Connector>();
		for (Connector c : repository.connectors) {
			if (c.GetClientID() == id || c.GetSupplierID() == id) own.add(c);
		}
		return new Collection<Connector>(own, repository::newConnector, Connector::GetName);
	}

	public Collection<TaggedValue> GetTaggedValues() {
		return taggedValues;
	}

	public Collection<Constraint> GetConstraints() {
		return constraints;
	}

	public Collection<Diagram> GetDiagrams() {
		return diagrams;
	}

	public void Update() {
	}
}
