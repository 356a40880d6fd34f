package com.galtebex.atc.meta.sysml2aadl;

import java.util.LinkedList;

/**
 * A port of an implementation or part, named by its port type.
 */
public class PivotPort {
	public PivotPortType type;
	public PivotPart parent;
	public LinkedList<String> properties;
	public LinkedList<PivotConnection> in;
	public LinkedList<PivotConnection> out;

	public String GetPath() {
		return parent.GetPath() + "." + type.name;
	}

	public String GetRelativePath() {
		return parent.GetRelativePath() + "." + type.name;
	}
}
