package com.galtebex.atc.meta.sysml2aadl;

import java.util.LinkedList;

/**
 * A connection inside an implementation, from source to dest.
 */
public class PivotConnection {
	public String name;
	public PivotPart parent;
	public PivotPort source;
	public PivotPort dest;
	public LinkedList<String> properties;

	public String GetPath() {
		return parent.GetPath() + "." + name;
	}

	public String GetRelativePath() {
		return parent.GetRelativePath() + "." + name;
	}
}
