// Stand-in for Enterprise Architect's Java API (org.sparx): in-memory, written from this project's callers.
package org.sparx;

public class TaggedValue {
	private final String name;
	private String value;

	TaggedValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String GetName() {
		return name;
	}

	public String GetValue() {
		return value;
	}

	public void SetValue(String value) {
		this.value = value;
	}

	public void Update() {
	}
}
