package com.galtebex.atc.meta.sysml2aadl;

import java.util.LinkedList;

/**
 * A port declared on a component type; type is the data type it carries, or null.
 */
public class PivotPortType {
	public String name;
	public PivotFeature feature;
	public PivotType parent;
	public String direction;
	public String isConjugated;
	public LinkedList<String> properties;
	public PivotType type;

	public String GetPath() {
		return parent.GetPath() + "." + name;
	}

	public String GetRelativePath() {
		return parent.GetRelativePath() + "." + name;
	}
}
