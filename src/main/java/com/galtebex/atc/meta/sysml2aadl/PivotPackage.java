package com.galtebex.atc.meta.sysml2aadl;

import java.util.LinkedList;

/**
 * A SysML package; the full path joins the names of its enclosing packages with "::".
 */
public class PivotPackage {
	public String name;
	public PivotPackage parent;
	public LinkedList<PivotPackage> children;
	public LinkedList<PivotPart> parts;
	public LinkedList<PivotType> types;

	public String GetPath() {
		return parent == null ? name : parent.GetPath() + "::" + name;
	}

	public String GetRelativePath() {
		return name;
	}
}
