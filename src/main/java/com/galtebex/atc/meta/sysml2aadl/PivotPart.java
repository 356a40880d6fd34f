package com.galtebex.atc.meta.sysml2aadl;

import java.util.LinkedList;

/**
 * A component implementation (no parent, pkg set) or a part of one (parent set). The relative
 * path is "implementation.part", the full path puts the implementation's package path in front.
 */
public class PivotPart {
	public String name;
	public PivotPart parent;
	public PivotType type;
	public PivotPackage pkg;
	public LinkedList<PivotPart> parts;
	public LinkedList<PivotPort> ports;
	public LinkedList<PivotConnection> connections;
	public LinkedList<String> properties;
	public String facts;

	public String GetPath() {
		return parent == null ? pkg.GetPath() + "::" + name : parent.GetPath() + "." + name;
	}

	public String GetRelativePath() {
		return parent == null ? name : parent.GetRelativePath() + "." + name;
	}
}
