/*
 * Stores diagram layouts and styles as strings in one map keyed by "kind TAB full path". Each
 * save/get pair has its own kind, so a port's layout and its style never overwrite each other.
 * ReadLayoutFile fills the map from disk, the save methods add or replace entries, the getters
 * return null where nothing was stored, and WriteLayoutFile writes the whole map back as text
 * lines. I/O failures are logged through the given Logger, not thrown.
 */
package com.galtebex.atc.meta.sysml2aadl;

import com.galtebex.atc.meta.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Diagram geometry and styles keyed by kind and the pivot object's full path, kept between runs in
 * the text file "name.layout", one "kind TAB path TAB value" line per entry. A missing entry reads
 * as null.
 */
public class Layout {
	/**
	 * TreeMap keeps the keys sorted, so the written file lists entries grouped by kind and then by
	 * path, whatever order they were saved in.
	 */
	private final Map<String, String> entries = new TreeMap<String, String>();

	private void save(String kind, String path, String value) {
		// A null value is not stored, so saving null leaves any earlier value for that key in
		// place.
		if (value != null) entries.put(kind + "\t" + path, value);
	}

	private String get(String kind, String path) {
		// Returns null for a key that was never saved or read.
		return entries.get(kind + "\t" + path);
	}

	public void saveTypeLayout(PivotType type, String layout) { save("Type", type.GetPath(), layout); }
	public String getTypeLayout(PivotType type) { return get("Type", type.GetPath()); }
	public void saveTypePortLayout(PivotPortType port, String layout) { save("TypePort", port.GetPath(), layout); }
	public String getTypePortLayout(PivotPortType port) { return get("TypePort", port.GetPath()); }
	public void saveTypePortStyle(PivotPortType port, String style) { save("TypePortStyle", port.GetPath(), style); }
	public String getTypePortStyle(PivotPortType port) { return get("TypePortStyle", port.GetPath()); }
	public void saveTypeImplLayout(PivotPart impl, String layout) { save("TypeImpl", impl.GetPath(), layout); }
	public String getTypeImplLayout(PivotPart impl) { return get("TypeImpl", impl.GetPath()); }
	public void saveTypeImplPortLayout(PivotPort port, String layout) { save("TypeImplPort", port.GetPath(), layout); }
	public String getTypeImplPortLayout(PivotPort port) { return get("TypeImplPort", port.GetPath()); }
	public void saveTypeImplPortStyle(PivotPort port, String style) { save("TypeImplPortStyle", port.GetPath(), style); }
	public String getTypeImplPortStyle(PivotPort port) { return get("TypeImplPortStyle", port.GetPath()); }
	public void saveImplLayout(PivotPart impl, String layout) { save("Impl", impl.GetPath(), layout); }
	public String getImplLayout(PivotPart impl) { return get("Impl", impl.GetPath()); }
	public void saveImplPortLayout(PivotPort port, String layout) { save("ImplPort", port.GetPath(), layout); }
	public String getImplPortLayout(PivotPort port) { return get("ImplPort", port.GetPath()); }
	public void saveImplPortStyle(PivotPort port, String style) { save("ImplPortStyle", port.GetPath(), style); }
	public String getImplPortStyle(PivotPort port) { return get("ImplPortStyle", port.GetPath()); }
	public void savePartLayout(PivotPart part, String layout) { save("Part", part.GetPath(), layout); }
	public String getPartLayout(PivotPart part) { return get("Part", part.GetPath()); }
	public void savePartPortLayout(PivotPort port, String layout) { save("PartPort", port.GetPath(), layout); }
	public String getPartPortLayout(PivotPort port) { return get("PartPort", port.GetPath()); }
	public void savePartPortStyle(PivotPort port, String style) { save("PartPortStyle", port.GetPath(), style); }
	public String getPartPortStyle(PivotPort port) { return get("PartPortStyle", port.GetPath()); }
	public void saveConnectionLayout(PivotConnection connection, String layout) { save("Connection", connection.GetPath(), layout); }
	public String getConnectionLayout(PivotConnection connection) { return get("Connection", connection.GetPath()); }
	public void saveConnectionStyle(PivotConnection connection, String style) { save("ConnectionStyle", connection.GetPath(), style); }
	public String getConnectionStyle(PivotConnection connection) { return get("ConnectionStyle", connection.GetPath()); }
	/**
	 * Stored under the kind "ConnectionPath", which is the kind getConnectionPath reads.
	 */
	public void saveConnectionPathLayout(PivotConnection connection, String path) { save("ConnectionPath", connection.GetPath(), path); }
	public String getConnectionPath(PivotConnection connection) { return get("ConnectionPath", connection.GetPath()); }

	/**
	 * An empty folder is the current one (new File("", name) would be in the root folder).
	 */
	private static File layoutFile(String dir, String name) {
		// E.g. dir "" and name "Plant" give ./Plant.layout, while dir "out" gives
		// out/Plant.layout.
		return new File(dir.isEmpty() ? "." : dir, name + ".layout");
	}

	public void WriteLayoutFile(String dir, String name, Logger log) {
		File file = layoutFile(dir, name);
		List<String> lines = new ArrayList<String>();
		// Each line is the stored key (kind TAB path) followed by TAB and the value, which is
		// exactly the three-field form ReadLayoutFile splits.
		entries.forEach((key, value) -> lines.add(key + "\t" + value));
		try {
			// Files.write with no options creates the file, or truncates an existing one, and
			// writes the lines in UTF-8.
			Files.write(file.toPath(), lines);
			log.info("Wrote layout file " + file);
		} catch (IOException e) {
			log.error("Cannot write layout file " + file + ": " + e);
		}
	}

	public void ReadLayoutFile(String dir, String name, Logger log) {
		File file = layoutFile(dir, name);
		// A missing file is only a warning, and the map keeps whatever it already held.
		if (!file.exists()) {
			log.warn("No layout file " + file + ", diagrams get default positions");
			return;
		}
		try {
			// readAllLines reads the whole file before the loop starts, so a read or decoding
			// error adds none of the file's lines.
			for (String line : Files.readAllLines(file.toPath())) {
				// The limit of 3 lets a value itself contain tabs. Lines with fewer than three
				// fields are skipped.
				String[] fields = line.split("\t", 3);
				// Entries read here are added to what the map already holds, replacing any equal
				// keys.
				if (fields.length == 3) save(fields[0], fields[1], fields[2]);
			}
		} catch (IOException e) {
			log.error("Cannot read layout file " + file + ": " + e);
		}
	}
}
