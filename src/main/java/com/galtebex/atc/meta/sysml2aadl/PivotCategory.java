package com.galtebex.atc.meta.sysml2aadl;

/**
 * AADL component categories, each with the stereotype text that marks a SysML block of that
 * category. Matching is by "contains" in declaration order, so a stereotype that contains another
 * comes first: PROCESSOR before PROCESS.
 */
public enum PivotCategory {
	SYSTEM("aadlSystem"),
	DATA("aadlData"),
	PROCESSOR("aadlProcessor"),
	PROCESS("aadlProcess"),
	THREAD("aadlThread"),
	MEMORY("aadlMemory"),
	BUS("aadlBus"),
	DEVICE("aadlDevice");

	private final String stereotype;

	private PivotCategory(String stereotype) {
		this.stereotype = stereotype;
	}

	public String stereotype() {
		return stereotype;
	}
}
