package com.galtebex.atc.meta.sysml2aadl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Enterprise Architect style strings ("key=value;") for the diagram objects Pivot2Sparx writes.
 */
public enum PivotStyle {
	COMPONENT_DATA("BCol=14745599;LCol=8421504;LWth=1;"),
	COMPONENT_PROCESS("BCol=15138790;LCol=8421504;LWth=1;"),
	COMPONENT_SYSTEM("BCol=16777215;LCol=0;LWth=1;");

	private final String style;

	private PivotStyle(String style) {
		this.style = style;
	}

	public String style() {
		return style;
	}

	public static String style(PivotFeature feature) {
		return feature == PivotFeature.DIRECT_ACCESS ? "BCol=0;LCol=0;LWth=2;" : "BCol=16777215;LCol=0;LWth=1;";
	}

	public static String style(PivotCategory category) {
		return switch (category) {
			case DATA -> COMPONENT_DATA.style();
			case PROCESS -> COMPONENT_PROCESS.style();
			case THREAD -> "BCol=15138790;LCol=8421504;LWth=1;DashStyle=1;";
			case PROCESSOR -> "BCol=13434828;LCol=0;LWth=2;";
			case MEMORY -> "BCol=13421823;LCol=0;LWth=1;";
			case BUS -> "BCol=13421772;LCol=0;LWth=3;";
			case DEVICE -> "BCol=16764108;LCol=0;LWth=1;";
			default -> COMPONENT_SYSTEM.style();
		};
	}

	/**
	 * The style with each "key=value" entry of values put over the entry of the same key; keys
	 * only in values are added at the end.
	 */
	public static String ApplyValues(String style, String values) {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		for (String entry : (style + ";" + values).split(";")) {
			if (!entry.isEmpty()) entries.put(entry.split("=", 2)[0], entry);
		}
		StringBuilder merged = new StringBuilder();
		for (String entry : entries.values()) merged.append(entry).append(';');
		return merged.toString();
	}
}
