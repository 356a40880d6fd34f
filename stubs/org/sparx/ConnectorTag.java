// Stand-in for Enterprise Architect's Java API (org.sparx): in-memory, written from this project's callers.
package org.sparx;

/** A connector's tagged value: the same name and value as an element's. */
public class ConnectorTag extends TaggedValue {
	ConnectorTag(String name, String value) {
		super(name, value);
	}
}
