package com.galtebex.atc.meta.sysml2aadl;

import java.util.LinkedList;

/**
 * A component type (a SysML block); its implementations are PivotParts without a parent.
 */
public class PivotType {
	public String name;
	public PivotPackage pkg;
	public PivotCategory category;
	public LinkedList<PivotPortType> ports;
	public LinkedList<PivotPart> impls;
	public LinkedList<String> properties;
	public String contract;

	public String GetPath() {
		return pkg.GetPath() + "::" + name;
	}

	public String GetRelativePath() {
		return name;
	}
}
