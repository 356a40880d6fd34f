// Stand-in for Enterprise Architect's Java API (org.sparx): in-memory, written from this project's callers.
package org.sparx;

public class Package {
	private final int id;
	private final String name;
	private final Collection<Package> packages;
	private final Collection<Element> elements;
	private final Collection<Diagram> diagrams;

	Package(Repository repository, int id, String name) {
		this.id = id;
		this.name = name;
		packages = repository.newPackages();
		elements = repository.newElements(0);
		diagrams = repository.newDiagrams();
	}

	public String GetName() {
		return name;
	}

	public int GetPackageID() {
		return id;
	}

	public Collection<Package> GetPackages() {
		return packages;
	}

	public Collection<Element> GetElements() {
		return elements;
	}

	public Collection<Diagram> GetDiagrams() {
		return diagrams;
	}

	/**
	 * Does nothing here; in Enterprise Architect, Update saves the package to the repository.
	 */
	public void Update() {
	}
}
