// Stand-in for Enterprise Architect's Java API (org.sparx): in-memory, written from this project's callers.
package org.sparx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One id counter for every kind of object; ids start at 1, so 0 finds nothing.
 */
public class Repository {
	private int lastId;
	private final Map<Integer, Element> elements = new HashMap<Integer, Element>();
	private final Map<Integer, Package> packages = new HashMap<Integer, Package>();
	final List<Connector> connectors = new ArrayList<Connector>();
	private final Collection<Package> models = newPackages();

	public Collection<Package> GetModels() {
		return models;
	}

	/**
	 * An id with no element gives null here, where Enterprise Architect throws instead.
	 */
	public Element GetElementByID(int id) {
		return elements.get(id);
	}

	/**
	 * Likewise null for an unknown id, where Enterprise Architect throws.
	 */
	public Package GetPackageByID(int id) {
		return packages.get(id);
	}

	int nextId() {
		return ++lastId;
	}

	Collection<Package> newPackages() {
		return new Collection<Package>((name, type) -> {
			Package p = new Package(this, nextId(), name);
			packages.put(p.GetPackageID(), p);
			return p;
		}, Package::GetName);
	}

	Collection<Element> newElements(int parentId) {
		return new Collection<Element>((name, type) -> {
			Element e = new Element(this, nextId(), name, type, parentId);
			elements.put(e.GetElementID(), e);
			return e;
		}, Element::GetName);
	}

	Collection<Diagram> newDiagrams() {
		return new Collection<Diagram>((name, type) -> new Diagram(nextId(), name, type), Diagram::GetName);
	}

	Connector newConnector(String name, String type) {
		Connector c = new Connector(nextId(), name, type);
		connectors.add(c);
		return c;
	}
}
