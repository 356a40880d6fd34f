// Stand-in for Enterprise Architect's Java API (org.sparx): in-memory, written from this project's callers.
package org.sparx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Objects in insertion order; AddNew(name, type) creates one through the owner's factory.
 */
public class Collection<T> implements Iterable<T> {
	private final List<T> items;
	private final BiFunction<String, String, T> factory;
	private final Function<T, String> nameOf;

	Collection(BiFunction<String, String, T> factory, Function<T, String> nameOf) {
		this(new ArrayList<T>(), factory, nameOf);
	}

	Collection(List<T> items, BiFunction<String, String, T> factory, Function<T, String> nameOf) {
		this.items = items;
		this.factory = factory;
		this.nameOf = nameOf;
	}

	public T AddNew(String name, String type) {
		T item = factory.apply(name, type);
		items.add(item);
		return item;
	}

	public T GetByName(String name) {
		for (T item : items) {
			if (name.equals(nameOf.apply(item))) return item;
		}
		return null;
	}

	public void Refresh() {
	}

	public Iterator<T> iterator() {
		return items.iterator();
	}
}
