/*
 * Tests the round trip between a Sparx EA repository and the pivot model. Each test builds a
 * repository in memory with the helper methods below and reads it with Sparx2Pivot. It then
 * compares a text dump of the resulting PivotPackage tree, the layout file written beside the
 * repository path, or the warnings and errors collected by Messages. The first test also writes
 * the pivot packages back with Pivot2Sparx and checks that reading them again gives the same dump
 * and keeps every earlier layout line. Other tests cover the Layout file on its own, PivotStyle
 * value merging, category choice and error reporting.
 */
package com.galtebex.atc.meta.sysml2aadl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtebex.atc.meta.Logger;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sparx.Connector;
import org.sparx.Constraint;
import org.sparx.Diagram;
import org.sparx.DiagramLink;
import org.sparx.DiagramObject;
import org.sparx.Element;
import org.sparx.Package;
import org.sparx.Repository;

public class SparxPivotTest {
	/**
	 * Each test gets its own directory for the repository path and the layout file, so no layout
	 * written by one test is seen by another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Keeps warnings and errors, drops info and status. */
	static class Messages extends Logger {
		/**
		 * Every message ends in a newline, so tests can match a whole message by searching for it
		 * followed by "\n".
		 */
		final StringBuilder text = new StringBuilder();
		public void info(String message) { }
		public void status(String message) { }
		public void warn(String message) { text.append("WARN ").append(message).append('\n'); }
		public void error(String message) { text.append("ERROR ").append(message).append('\n'); }
	}

	/**
	 * JUnit 4 creates a new instance for each test method, so this log holds only the messages of
	 * the running test.
	 */
	private final Messages log = new Messages();

	/**
	 * The first test reads "plant.layout" from this same folder after reading the model from this
	 * path.
	 */
	private String repositoryFile() {
		return new File(folder.getRoot(), "plant.EAP").getPath();
	}

	/**
	 * The stereotype string is comma separated, such as "block,aadlProcess";
	 * categoryIsTheFirstWhoseStereotypeOccurs shows that the aadl part decides the category read.
	 */
	private static Element block(Package pkg, String name, String stereotypeEx) {
		Element e = (Element) pkg.GetElements().AddNew(name, "Class");
		e.SetStereotypeEx(stereotypeEx);
		return e;
	}

	/**
	 * The implementation copies its type's stereotypes and points to the type through a
	 * Generalization connector owned by the implementation.
	 */
	private static Element impl(Package pkg, String name, Element type) {
		Element e = block(pkg, name, type.GetStereotypeEx());
		connect(e, type, "Generalization", "");
		return e;
	}

	/**
	 * The connector is added to the client's collection and both end IDs are set explicitly; its
	 * name becomes the last segment of the connection path, such as "Controller.impl.c1".
	 */
	private static Connector connect(Element client, Element supplier, String type, String name) {
		Connector c = (Connector) client.GetConnectors().AddNew(name, type);
		c.SetClientID(client.GetElementID());
		c.SetSupplierID(supplier.GetElementID());
		return c;
	}

	/**
	 * Passing null as the type leaves the property type unset, which the bad element test uses to
	 * produce an untyped part.
	 */
	private static Element child(Element owner, String name, String kind, String stereotypeEx, Element type) {
		Element e = (Element) owner.GetEmbeddedElements().AddNew(name, kind);
		e.SetStereotypeEx(stereotypeEx);
		if (type != null) e.SetPropertyType(type.GetElementID());
		return e;
	}

	/**
	 * Block ports carry the direction and isConjugated tagged values; the ports inside
	 * implementation parts are created with child and only "flowPort", without these tags.
	 */
	private static Element port(Element owner, String name, String direction, Element type) {
		Element p = child(owner, name, "Port", "flowPort,aadlPort", type);
		p.GetTaggedValues().AddNew("direction", direction);
		p.GetTaggedValues().AddNew("isConjugated", "false");
		return p;
	}

	private static void constraint(Element e, String name, String notes) {
		((Constraint) e.GetConstraints().AddNew(name, "Invariant")).SetNotes(notes);
	}

	/**
	 * The geometry string is passed as the object's name; the first test finds these strings, such
	 * as "l=215;r=225;t=40;b=50;", verbatim in the layout file.
	 */
	private static void place(Diagram d, Element e, String geometry, String style) {
		DiagramObject o = (DiagramObject) d.GetDiagramObjects().AddNew(geometry, "");
		o.SetElementID(e.GetElementID());
		o.SetStyle(style);
	}

	/**
	 * A package's diagram is named after the package and has type "Logical".
	 */
	private static Diagram diagram(Package pkg) {
		return (Diagram) pkg.GetDiagrams().AddNew(pkg.GetName(), "Logical");
	}

	/**
	 * Internal diagrams are owned by the element and have type "CompositeStructure".
	 */
	private static Diagram internalDiagram(Element e) {
		return (Diagram) e.GetDiagrams().AddNew(e.GetName(), "CompositeStructure");
	}

	/** Packages, types, implementations, parts, ports and connections, one per line. */
	private static String dump(List<PivotPackage> packages) {
		StringBuilder s = new StringBuilder();
		for (PivotPackage p : packages) dump(p, s);
		return s.toString();
	}

	/**
	 * Types are listed with their port types and implementations before the child packages, so in
	 * the bad element test "S.sub", created in subpackage Sub, appears under type S before the
	 * line "package Plant::Sub".
	 */
	private static void dump(PivotPackage pkg, StringBuilder s) {
		s.append("package ").append(pkg.GetPath()).append('\n');
		for (PivotType t : pkg.types) {
			// The properties are appended right after the category with no space, giving for
			// example "PROCESSOR[]".
			s.append("type ").append(t.GetPath()).append(' ').append(t.category).append(t.properties).append(" contract=").append(t.contract).append('\n');
			for (PivotPortType p : t.ports)
				s.append("port type ").append(p.GetPath()).append(' ').append(p.feature).append(' ').append(p.direction).append(' ')
						.append(p.isConjugated).append(' ').append(p.type == null ? null : p.type.GetPath()).append(p.properties).append('\n');
			for (PivotPart impl : t.impls) dump(impl, s);
		}
		for (PivotPackage child : pkg.children) dump(child, s);
	}

	private static void dump(PivotPart part, StringBuilder s) {
		// The ports, parts and connections lists are checked for null before use, since a part may
		// leave them unset.
		s.append("part ").append(part.GetPath()).append(':').append(part.type.GetPath()).append(part.properties).append(" facts=").append(part.facts).append('\n');
		if (part.ports != null) for (PivotPort p : part.ports) s.append("port ").append(p.GetPath()).append(p.properties).append('\n');
		if (part.parts != null) for (PivotPart p : part.parts) dump(p, s);
		if (part.connections != null) for (PivotConnection c : part.connections)
			s.append("connection ").append(c.GetPath()).append(' ').append(c.source.GetPath()).append(" -> ").append(c.dest.GetPath()).append(c.properties).append('\n');
	}

	/** The layout file without port styles, which the export merges into the default styles. */
	private List<String> layoutGeometry() throws Exception {
		// Each layout line is tab separated as kind, path and value; lines whose kind ends in
		// "PortStyle" are dropped before comparing.
		return Files.readAllLines(new File(folder.getRoot(), "plant.layout").toPath()).stream()
				.filter(line -> !line.split("\t")[0].endsWith("PortStyle")).collect(Collectors.toList());
	}

	/** A package with a subpackage, data, bus, device, process and system blocks, two implementations. */
	private static Repository plant() {
		Repository repository = new Repository();
		Package plant = (Package) repository.GetModels().AddNew("Plant", "");
		Package hardware = (Package) plant.GetPackages().AddNew("Hardware", "");
		Diagram bd = diagram(plant);
		Diagram hardwareBd = diagram(hardware);

		Element integer = block(plant, "Int", "block,aadlData");
		Element reading = block(plant, "Reading", "block,aadlData");
		// The "AADL::" prefix of such tags is not kept in the properties: the "AADL::Timing" tag
		// on c1 is dumped as "[Timing => immediate]".
		reading.GetTaggedValues().AddNew("AADL::Data_Size", "4 Bytes");
		constraint(reading, "Contract", "guarantee valid");
		Element readingImpl = impl(plant, "Reading.impl", reading);
		constraint(readingImpl, "Facts", "impl facts");
		Element value = child(readingImpl, "value", "Part", "property", integer);
		constraint(value, "Facts", "value < 100");
		place(bd, reading, "l=10;r=60;t=10;b=40;", "");
		place(bd, readingImpl, "l=70;r=120;t=10;b=40;", "");
		Diagram readingIbd = internalDiagram(readingImpl);
		// The implementation frames its own internal diagram, which gives the "Impl" layout line.
		place(readingIbd, readingImpl, "l=0;r=300;t=-5;b=-200;", "");
		place(readingIbd, value, "l=20;r=80;t=20;b=50;", "");

		Element net = block(hardware, "Net", "block,aadlBus");
		Element sensor = block(hardware, "Sensor", "block,aadlDevice");
		Element sensorOut = port(sensor, "out1", "out", reading);
		sensorOut.GetTaggedValues().AddNew("AADL::Output_Rate", "10 Hz");
		port(sensor, "bus", "inout", null);
		place(hardwareBd, sensor, "l=5;r=55;t=5;b=35;", "");
		// The "BCol=255;" style would go into a PortStyle line, which layoutGeometry ignores; only
		// the geometry is asserted, as the "TypePort" line for Plant::Hardware::Sensor.out1.
		place(hardwareBd, sensorOut, "l=50;r=60;t=10;b=20;", "BCol=255;");

		Element filter = block(plant, "Filter", "block,aadlProcess");
		port(filter, "in1", "in", reading);
		port(filter, "out1", "out", reading);
		constraint(filter, "Contract", "guarantee out1 = in1");
		Element controller = block(plant, "Controller", "block,aadlSystem");
		controller.GetTaggedValues().AddNew("AADL::Priority", "2");
		port(controller, "cmd", "out", reading);

		Element controllerImpl = impl(plant, "Controller.impl", controller);
		constraint(controllerImpl, "Facts", "cmd valid");
		// cmd is the implementation's own port, the end that c2 reaches from filter.out1.
		Element cmd = child(controllerImpl, "cmd", "Port", "flowPort", null);
		Element sensorPart = child(controllerImpl, "sensor", "Part", "property", sensor);
		Element sensorPartOut = child(sensorPart, "out1", "Port", "flowPort", null);
		Element sensorPartBus = child(sensorPart, "bus", "Port", "flowPort", null);
		Element filterPart = child(controllerImpl, "filter", "Part", "property", filter);
		filterPart.GetTaggedValues().AddNew("AADL::Period", "20 ms");
		Element filterIn = child(filterPart, "in1", "Port", "flowPort", null);
		Element filterOut = child(filterPart, "out1", "Port", "flowPort", null);
		Element netPart = child(controllerImpl, "net", "Part", "property", net);
		// These four connectors cover a part port to a part port (c1), a part port to the
		// implementation's port (c2), a port to a whole part (unnamed, read with the end
		// "net.DIRECT_ACCESS"), and a port to the implementation itself (c3, read with the end
		// "Controller.impl.DIRECT_ACCESS").
		Connector c1 = connect(sensorPartOut, filterIn, "Connector", "c1");
		c1.GetTaggedValues().AddNew("AADL::Timing", "immediate");
		connect(filterOut, cmd, "Connector", "c2");
		connect(sensorPartBus, netPart, "Connector", "");
		connect(filterOut, controllerImpl, "Connector", "c3");
		place(bd, controllerImpl, "l=200;r=300;t=10;b=80;", "");
		place(bd, cmd, "l=295;r=305;t=30;b=40;", "");
		Diagram ibd = internalDiagram(controllerImpl);
		place(ibd, controllerImpl, "l=0;r=600;t=0;b=-400;", "");
		place(ibd, cmd, "l=595;r=605;t=100;b=110;", "LBL=CX=20:CY=10;");
		place(ibd, sensorPart, "l=20;r=120;t=20;b=90;", "");
		place(ibd, sensorPartOut, "l=115;r=125;t=40;b=50;", "");
		place(ibd, filterPart, "l=220;r=320;t=20;b=90;", "");
		place(ibd, filterIn, "l=215;r=225;t=40;b=50;", "");
		place(ibd, netPart, "l=20;r=320;t=150;b=170;", "");
		// The link's path and style come back as the "ConnectionPath" and "ConnectionStyle" lines
		// for c1.
		DiagramLink link = (DiagramLink) ibd.GetDiagramLinks().AddNew("", "Link");
		link.SetConnectorID(c1.GetConnectorID());
		link.SetGeometry("SX=0;SY=0;EX=0;EY=0;");
		link.SetStyle("Mode=3;Color=-1;");
		link.SetPath("120:45;215:45;");
		return repository;
	}

	@Test
	public void modelReadWrittenAndReadAgainIsTheSame() throws Exception {
		// Reading also writes plant.layout, which is read back right after this call.
		LinkedList<PivotPackage> first = new Sparx2Pivot(plant(), repositoryFile(), log).Read();
		String firstDump = dump(first);
		List<String> firstLayout = layoutGeometry();
		// The empty repository is written with the same file path, so all three steps use one
		// layout file.
		Repository written = new Repository();
		new Pivot2Sparx(written, repositoryFile(), log).Write(first);
		String secondDump = dump(new Sparx2Pivot(written, repositoryFile(), log).Read());

		assertEquals(firstDump, secondDump);
		// what had a position keeps it; the rest is now drawn at zeros
		assertTrue(layoutGeometry().containsAll(firstLayout));
		// the data part keeps its own facts, and each connector is read once
		assertTrue(firstDump, firstDump.contains("part Plant::Reading.impl.value:Plant::Int[] facts=value < 100\n"));
		// Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
		// number of connection lines; four connectors give four.
		assertEquals(firstDump, 4, firstDump.split("\nconnection ", -1).length - 1);
		assertTrue(firstDump, firstDump.contains("connection Plant::Controller.impl.c1 Plant::Controller.impl.sensor.out1 -> Plant::Controller.impl.filter.in1[Timing => immediate]\n"));
		// The unnamed connector's path is not asserted; the match starts at the space before its
		// source.
		assertTrue(firstDump, firstDump.contains(" Plant::Controller.impl.sensor.bus -> Plant::Controller.impl.net.DIRECT_ACCESS[]\n"));
		assertTrue(firstDump, firstDump.contains(".c3 Plant::Controller.impl.filter.out1 -> Plant::Controller.impl.DIRECT_ACCESS[]\n"));
		assertTrue(firstLayout.toString(), firstLayout.containsAll(List.of("PartPort\tPlant::Controller.impl.filter.in1\tl=215;r=225;t=40;b=50;",
				"Impl\tPlant::Controller.impl\tl=0;r=600;t=0;b=-400;", "TypePort\tPlant::Hardware::Sensor.out1\tl=50;r=60;t=10;b=20;",
				"ConnectionPath\tPlant::Controller.impl.c1\t120:45;215:45;", "ConnectionStyle\tPlant::Controller.impl.c1\tMode=3;Color=-1;")));
	}

	@Test
	public void layoutFileIsWrittenAndReadBack() {
		// The pivot objects are linked only by the fields the Layout keys need: the owning package
		// of the type and implementation, and the parent of the connection.
		PivotPackage pkg = new PivotPackage();
		pkg.name = "Plant";
		PivotType type = new PivotType();
		type.name = "Controller";
		type.pkg = pkg;
		PivotPart impl = new PivotPart();
		impl.name = "Controller.impl";
		impl.pkg = pkg;
		PivotConnection connection = new PivotConnection();
		connection.name = "c1";
		connection.parent = impl;
		Layout layout = new Layout();
		layout.saveTypeLayout(type, "l=1;r=2;t=-3;b=4;");
		layout.saveImplLayout(impl, "l=5;r=6;t=7;b=8;");
		// The style value contains '=', ',', ':' and ';', and an empty path is saved next, so the
		// file format must carry both unchanged.
		layout.saveConnectionStyle(connection, "Mode=3;LBL=CX=2:CY=3;a=x,y=z;");
		layout.saveConnectionPathLayout(connection, "");
		layout.WriteLayoutFile(folder.getRoot().getPath(), "plant", log);

		Layout read = new Layout();
		read.ReadLayoutFile(folder.getRoot().getPath(), "plant", log);
		assertEquals("l=1;r=2;t=-3;b=4;", read.getTypeLayout(type));
		assertEquals("l=5;r=6;t=7;b=8;", read.getImplLayout(impl));
		// The implementation was saved only as an implementation layout, so the type
		// implementation lookup for it gives null.
		assertNull(read.getTypeImplLayout(impl));
		assertEquals("Mode=3;LBL=CX=2:CY=3;a=x,y=z;", read.getConnectionStyle(connection));
		assertEquals("", read.getConnectionPath(connection));
		// A complete write and read adds no message.
		assertEquals("", log.text.toString());

		Layout none = new Layout();
		// A missing layout file gives a warning and empty lookups, not an exception.
		none.ReadLayoutFile(folder.getRoot().getPath(), "other", log);
		assertNull(none.getTypeLayout(type));
		assertTrue(log.text.toString(), log.text.toString().startsWith("WARN No layout file "));
	}

	@Test
	public void savedStyleValuesOverrideTheBaseOnes() {
		// Keys in the second string replace those in the base in place, and new keys are appended:
		// LCol=0 becomes LCol=7, and LBL=CX=3:CY=4 is added at the end.
		assertEquals("BCol=1;LCol=7;LWth=1;LBL=CX=3:CY=4;", PivotStyle.ApplyValues("BCol=1;LCol=0;LWth=1;", "LCol=7;LBL=CX=3:CY=4;"));
		assertEquals("BCol=1;LCol=0;", PivotStyle.ApplyValues("BCol=1;LCol=0;", ""));
	}

	@Test
	public void categoryIsTheFirstWhoseStereotypeOccurs() {
		Repository repository = new Repository();
		Package pkg = (Package) repository.GetModels().AddNew("Plant", "");
		block(pkg, "Cpu", "block,aadlProcessor");
		block(pkg, "Task", "block,aadlProcess");
		block(pkg, "Thing", "block");
		String read = dump(new Sparx2Pivot(repository, repositoryFile(), log).Read());
		assertEquals("package Plant\ntype Plant::Cpu PROCESSOR[] contract=\n"
				+ "type Plant::Task PROCESS[] contract=\ntype Plant::Thing SYSTEM[] contract=\n", read);
	}

	/** A bad element is reported and skipped; the elements after it and the subpackages are read. */
	@Test
	public void badElementsAreReportedAndTheirSiblingsRead() {
		Repository repository = new Repository();
		Package pkg = (Package) repository.GetModels().AddNew("Plant", "");
		Element data = block(pkg, "D", "block,aadlData");
		Element system = block(pkg, "S", "block,aadlSystem");
		port(system, "p", "in", null);
		// A data block whose Generalization points to a system type gives "No type found for data
		// part D.bad".
		connect(block(pkg, "D.bad", "block,aadlData"), system, "Generalization", "");
		Element dataImpl = impl(pkg, "D.impl", data);
		// A data implementation's part typed by a system is reported and dropped, and the good
		// part after it is kept.
		child(dataImpl, "bad", "Part", "property", system);
		child(dataImpl, "good", "Part", "property", data);
		Element badImpl = block(pkg, "S.bad", "block,aadlSystem");
		Element systemImpl = impl(pkg, "S.impl", system);
		// S.bad generalizes to an implementation, not a type, so no type is found for it.
		connect(badImpl, systemImpl, "Generalization", "");
		Element untyped = child(systemImpl, "untyped", "Part", "property", null);
		Element typed = child(systemImpl, "typed", "Part", "property", system);
		Element typedPort = child(typed, "p", "Port", "flowPort", null);
		// The untyped part is reported, and the expected dump lists no connection c.
		connect(child(untyped, "p", "Port", "flowPort", null), typedPort, "Connector", "c");
		// q is not declared on type S, which has only port p, so it is reported as undefined.
		child(systemImpl, "q", "Port", "flowPort", null);
		// A part typed by an implementation has no type and no ports, so connection d reports a
		// missing port for it.
		connect(typedPort, child(systemImpl, "implTyped", "Part", "property", systemImpl), "Connector", "d");
		impl((Package) pkg.GetPackages().AddNew("Sub", ""), "S.sub", system);

		String read = dump(new Sparx2Pivot(repository, repositoryFile(), log).Read());
		assertTrue(read, read.contains("part Plant::D.impl:Plant::D[] facts=\npart Plant::D.impl.good:Plant::D[] facts=\n"));
		assertTrue(read, read.contains("part Plant::S.impl:Plant::S[] facts=\npart Plant::S.impl.typed:Plant::S[] facts=\nport Plant::S.impl.typed.p[]\n"
				+ "part Plant::S.sub:Plant::S[] facts=\npackage Plant::Sub\n"));
		String messages = log.text.toString();
		for (String message : List.of("WARN No type found for data part D.bad", "WARN Type not found for data part bad::D.impl:D",
				"WARN No type found for part S.bad", "ERROR Type not found for part untyped", "WARN Part untyped in component S.impl is not typed.",
				"ERROR Undefined port q in Plant::S.impl", "ERROR Type not found for part implTyped", "ERROR Port not found for element implTyped"))
			assertTrue(messages, messages.contains(message + "\n"));
	}
}
