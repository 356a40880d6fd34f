// Stand-in for Enterprise Architect's Java API (org.sparx): in-memory, written from this project's callers.
package org.sparx;

public class Constraint {
	private final String name;
	private String notes = "";

	Constraint(String name, String type) {
		this.name = name;
	}

	public String GetName() {
		return name;
	}

	public String GetNotes() {
		return notes;
	}

	public void SetNotes(String notes) {
		this.notes = notes;
	}

	/** Not read back by the callers. */
	public void SetType(String type) {
	}

	/** Not read back by the callers. */
	public void SetWeight(int weight) {
	}

	public void Update() {
	}
}
