package com.galtebex.atc.meta.sysml2aadl;

/**
 * AADL features of a port, each with the stereotype text that marks a SysML flow port of that
 * kind.
 */
public enum PivotFeature {
	PORT("aadlPort"),
	DIRECT_ACCESS("aadlDirectAccess");

	private final String stereotype;

	private PivotFeature(String stereotype) {
		this.stereotype = stereotype;
	}

	public String stereotype() {
		return stereotype;
	}
}
