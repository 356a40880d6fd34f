/*
 * Writes a tree of pivot packages into a Sparx repository as packages, SysML blocks, flow ports,
 * parts and connectors, and places each one on block and internal block diagrams. Write is the
 * only public entry: it reads stored layout, creates every package, then makes four more recursive
 * passes over the same tree for data types, data implementations, system types and system
 * implementations. The passes talk to each other only through four tables that map pivot paths to
 * repository IDs, so this order is required. For example, parts and typed ports resolve their
 * types from entries that the type passes must already have stored, and connections resolve ports
 * stored earlier in the same implementation.
 */
package com.galtebex.atc.meta.sysml2aadl;

import com.galtebex.atc.meta.Logger;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.sparx.Connector;
import org.sparx.ConnectorTag;
import org.sparx.Constraint;
import org.sparx.Diagram;
import org.sparx.DiagramLink;
import org.sparx.DiagramObject;
import org.sparx.Element;
import org.sparx.Repository;
import org.sparx.TaggedValue;

public class Pivot2Sparx {
	public Pivot2Sparx(Repository repository, String repositoryFile, Logger log) {
		this.repository = repository;
		this.repositoryFile = repositoryFile;
		this.log = log;
	}

	private Repository repository;
	private String repositoryFile;
	private Logger log;
	private Layout layout = new Layout();

	/**
	 * Maps a part's or implementation's relative path to its element ID, so that connections to
	 * direct-access ports can be attached to the owner.
	 */
	private Hashtable<String, Integer> partTable = new Hashtable<String, Integer>();
	/**
	 * Maps a port's relative path to its element ID. It is filled when ports are created or found,
	 * and read when connections are resolved.
	 */
	private Hashtable<String, Integer> portTable = new Hashtable<String, Integer>();
	/**
	 * Maps a type's full path to its element ID. Data and bus types are stored first, so that port
	 * and part types written later can resolve against them.
	 */
	private Hashtable<String, Integer> typeTable = new Hashtable<String, Integer>();
	private Hashtable<String, Integer> pkgTable = new Hashtable<String, Integer>();

	/**
	 * Maps a component type name to a layout mode; only an entry equal to REFORMAT makes
	 * reformatDiagram answer true.
	 */
	private Hashtable<String, Integer> diagramLayout = new Hashtable<String, Integer>();
	private int REFORMAT = 2;

	/**
	 * Extended diagram style that is applied to every internal block diagram except those of data
	 * implementations.
	 */
	private String DIAG_STYLE = "HideElemStereo=1;";
	/**
	 * Sequence numbers are assigned per kind of diagram object: implementation frame 30, parts 20,
	 * and ports and connectors 10.
	 */
	private int COMP_SEQ = 30;
	private int PART_SEQ = 20;
	private int PORT_SEQ = 10;
	private int CONN_SEQ = 10;

	// Computes and stores a default box layout for the implementation, its parts and their ports
	private void LayoutComponentImpl(PivotPart theImpl) {
		int PARTWIDTH = 200;
		int PORTSIZE = 10;
		int implLeft = 10;
		int implTop = 10;
		int implRight = 0;
		int implBottom = 0;
		int partLeft = 0;
		int partTop = 0;
		int partRight = 0;
		int partBottom = 0;
		int portLeft = 0;
		int portTop = 0;
		int portRight = 0;
		int portBottom = 0;

		partRight = implLeft + PARTWIDTH;
		partBottom = implTop + 30;

		Iterator<PivotPart> partImplIterator = theImpl.parts.iterator();
		while (partImplIterator.hasNext()) {

			PivotPart currentPart = partImplIterator.next();

			partLeft = partRight;
			partRight = partLeft + PARTWIDTH;
			partTop = partBottom + 25;
			portBottom = partTop + 30; // minimum part height

			boolean leftSide = true;
			for (PivotPort p : currentPart.ports) {
				if (leftSide) {
					portTop = portBottom + 20;
					portBottom = portTop + PORTSIZE;
					portLeft = partLeft - (PORTSIZE / 2);
					portRight = partLeft + (PORTSIZE / 2);
					layout.savePartPortLayout(p, new BoxGeometry(portLeft, portRight, portTop, portBottom).toString());
					leftSide = false;
				} else {
					portLeft = partRight - (PORTSIZE / 2);
					portRight = partRight + (PORTSIZE / 2);
					layout.savePartPortLayout(p, new BoxGeometry(portLeft, portRight, portTop, portBottom).toString());
					leftSide = true;
				}
			}
			partBottom = portBottom + 10;
			layout.savePartLayout(currentPart, new BoxGeometry(partLeft, partRight, partTop, partBottom).toString());
		}

		implRight = partRight + PARTWIDTH;
		portBottom = implTop + 50;
		boolean leftside = true;
		for (PivotPort p : theImpl.ports) {
			if (leftside) {
				portTop = portBottom + 100;
				portBottom = portTop + PORTSIZE;
				portLeft = implLeft - (PORTSIZE / 2);
				portRight = implLeft + (PORTSIZE / 2);
				layout.saveImplPortLayout(p, new BoxGeometry(portLeft, portRight, portTop, portBottom).toString());
				leftside = false;
			} else {
				portLeft = implRight - (PORTSIZE / 2);
				portRight = implRight + (PORTSIZE / 2);
				layout.saveImplPortLayout(p, new BoxGeometry(portLeft, portRight, portTop, portBottom).toString());
				leftside = true;
			}
		}
		// The implementation box ends 100 below whichever is lower, the last part or the last
		// implementation port. Unlike the part and port boxes, its vertical values are saved
		// negated.
		implBottom = Math.max(partBottom, portBottom) + 100;

		layout.saveImplLayout(theImpl, new BoxGeometry(implLeft, implRight, -implTop, -implBottom).toString());
	}

	/**
	 * Layout lookups may return null for objects that have no stored layout, and this turns them
	 * into the empty string before they are handed to Sparx.
	 */
	private String emptyIfNull(String s) {
		if (s == null) {
			return "";
		} else {
			return s;
		}
	}

	/**
	 * This is a substring test on the element's full stereotype list, so it matches when the
	 * category stereotype appears anywhere in that list.
	 */
	private boolean IsAadl(PivotCategory c, Element e) {
		return (e.GetStereotypeEx().contains(c.stereotype()));
	}

	private boolean IsPivotDataOrBus(PivotType t) {
		return (t.category == PivotCategory.DATA || t.category == PivotCategory.BUS);
	}

	/**
	 * The diagram is found by the package's name. The four type and implementation passes
	 * therefore all share one block diagram per package, and only the first pass creates it, as a
	 * Logical diagram.
	 */
	private Diagram GetBlockDiagram(org.sparx.Package pkg) {
		Diagram bd = pkg.GetDiagrams().GetByName(pkg.GetName());
		if (bd == null) {
			bd = pkg.GetDiagrams().AddNew(pkg.GetName(), "Logical");
			pkg.GetDiagrams().Refresh();
			pkg.Update();
			bd.Update();
			log.info("Created Block Diagram " + pkg.GetName());
		}
		return bd;
	}

	/**
	 * Reuses the element's diagram that has the element's name, and otherwise creates a
	 * CompositeStructure diagram and saves both the element and the diagram.
	 */
	private Diagram GetInternalBlockDiagram(Element e) {
		Diagram ibd = e.GetDiagrams().GetByName(e.GetName());
		if (ibd == null) {
			ibd = e.GetDiagrams().AddNew(e.GetName(), "CompositeStructure");
			e.GetDiagrams().Refresh();
			e.Update();
			ibd.Update();
			log.info("Created Internal Block Diagram " + e.GetName());
		}
		return ibd;
	}

	private void WriteTypeToBlockDiagram(Diagram bd, Element e, PivotType t) {
		// The stored geometry string for the type is passed as the first argument of AddNew. The
		// object is bound to its element only after the collection is refreshed.
		DiagramObject bdo = bd.GetDiagramObjects().AddNew(layout.getTypeLayout(t), "Class");
		bd.GetDiagramObjects().Refresh();
		bd.Update();

		bdo.SetElementID(e.GetElementID());
		bdo.Update();
		log.info("Created Diagram Object for " + t.GetRelativePath());
	}

	private void WriteTypePortToBlockDiagram(Diagram bd, Element e, PivotPortType port) {

		DiagramObject bdo = bd.GetDiagramObjects().AddNew(emptyIfNull(layout.getTypePortLayout(port)), "");
		bd.GetDiagramObjects().Refresh();
		bd.Update();

		bdo.SetElementID(e.GetElementID());
		// The port's appearance is the default style for its feature kind, overlaid with any style
		// values stored in the layout for this port.
		bdo.SetStyle(PivotStyle.ApplyValues(PivotStyle.style(port.feature), emptyIfNull(layout.getTypePortStyle(port))));
		bdo.SetSequence(PORT_SEQ);
		bdo.Update();
		log.info("Created Diagram Object for " + port.GetPath());
	}

	private void WriteImplToBlockDiagram(Diagram bd, Element e, PivotPart p) {
		DiagramObject bdo = bd.GetDiagramObjects().AddNew(layout.getTypeImplLayout(p), "Class");
		bd.GetDiagramObjects().Refresh();
		bd.Update();

		bdo.SetElementID(e.GetElementID());
		bdo.Update();
		log.info("Created Diagram Object for " + p.GetRelativePath());
	}

	private void WriteImplPortToBlockDiagram(Diagram bd, Element e, PivotPort port) {

		DiagramObject bdo = bd.GetDiagramObjects().AddNew(emptyIfNull(layout.getTypeImplPortLayout(port)), "");
		bd.GetDiagramObjects().Refresh();
		bd.Update();

		bdo.SetElementID(e.GetElementID());
		bdo.SetStyle(
				PivotStyle.ApplyValues(PivotStyle.style(port.type.feature), emptyIfNull(layout.getTypeImplPortStyle(port))));
		bdo.SetSequence(PORT_SEQ);
		bdo.Update();
		log.info("Created Diagram Object for " + port.GetPath());
	}

	private void WriteImplToInternalBlockDiagram(Diagram d, Element e, PivotPart p) {
		// Every diagram except a data implementation's diagram gets DIAG_STYLE.
		if (!p.type.category.equals(PivotCategory.DATA)) {
			d.SetExtendedStyle(DIAG_STYLE);
		}
		d.Update();

		DiagramObject cdo = d.GetDiagramObjects().AddNew("", "Class");
		d.GetDiagramObjects().Refresh();
		d.Update();

		cdo.SetElementID(e.GetElementID());

		// This frame takes its geometry from the implementation layout parsed into a box, whereas
		// the other writers pass a geometry string to AddNew.
		BoxGeometry b = new BoxGeometry(layout.getImplLayout(p));

		cdo.SetLeft(b.left);
		cdo.SetRight(b.right);
		cdo.SetTop(b.top);
		cdo.SetBottom(b.bottom);

		// The style is chosen by stereotype: data, then process, and anything else is drawn as a
		// system.
		if (IsAadl(PivotCategory.DATA, e)) {
			cdo.SetStyle(PivotStyle.COMPONENT_DATA.style());
		} else if (IsAadl(PivotCategory.PROCESS, e)) {
			cdo.SetStyle(PivotStyle.COMPONENT_PROCESS.style());
		} else {
			cdo.SetStyle(PivotStyle.COMPONENT_SYSTEM.style());
		}
		cdo.SetSequence(COMP_SEQ);
		cdo.Update();
	}

	private void WriteImplPartToInternalBlockDiagram(Diagram d, Element e, PivotPart p) {
		DiagramObject cdo = d.GetDiagramObjects().AddNew(layout.getPartLayout(p), "Part");
		d.GetDiagramObjects().Refresh();
		d.Update();
		cdo.SetElementID(e.GetElementID());

		cdo.SetStyle(PivotStyle.style(p.type.category));
		cdo.SetSequence(PART_SEQ);
		cdo.Update();
		log.info("Created Diagram Object for " + p.GetRelativePath());
	}

	private void WriteImplPortToInternalBlockDiagram(Diagram d, Element e, PivotPort p) {
		DiagramObject cdo = d.GetDiagramObjects().AddNew(emptyIfNull(layout.getImplPortLayout(p)), "");
		d.GetDiagramObjects().Refresh();
		d.Update();
		cdo.SetElementID(e.GetElementID());
		// Only this port writer sets the diagram ID on the object explicitly.
		cdo.SetDiagramID(d.GetDiagramID());

		cdo.SetStyle(PivotStyle.ApplyValues(PivotStyle.style(p.type.feature), emptyIfNull(layout.getImplPortStyle(p))));
		cdo.SetSequence(PORT_SEQ);
		cdo.Update();
		log.info("Created Diagram Port " + p.GetRelativePath());

	}

	private void WritePartPortToInternalBlockDiagram(Diagram d, Element e, PivotPort p) {
		DiagramObject cdo = d.GetDiagramObjects().AddNew(emptyIfNull(layout.getPartPortLayout(p)), "");
		d.GetDiagramObjects().Refresh();
		d.Update();

		cdo.SetElementID(e.GetElementID());
		cdo.SetStyle(PivotStyle.ApplyValues(PivotStyle.style(p.type.feature), emptyIfNull(layout.getPartPortStyle(p))));
		cdo.SetSequence(PORT_SEQ);
		cdo.Update();
		log.info("Created Diagram Port " + p.GetRelativePath());
	}

	/**
	 * Returns the element's first connector whose supplier, client and name all match, or null.
	 * WriteConnections uses it so that a connection is not created twice. All three tests are
	 * always evaluated.
	 */
	private Connector getConnectorByNameAndIDS(Element e, String name, int supplierID, int clientID) {
		for (Connector c : e.GetConnectors()) {
			if (c.GetSupplierID() == supplierID & c.GetClientID() == clientID
					& c.GetName().equals(name)) {
				return c;
			}
		}
		return null;
	}

	private Element lookUpPortElement(PivotPort port) {
		Element e;
		Integer id;
		// Direct-access ports get no port element of their own, so a connection to one is attached
		// to the owning part or implementation, looked up by the parent's path.
		if (port.type.feature == PivotFeature.DIRECT_ACCESS) {
			id = partTable.get(port.parent.GetRelativePath());
		} else {
			id = portTable.get(port.GetRelativePath());
		}
		// A missing table entry and an ID that the repository cannot resolve both end in the same
		// warning and a null result.
		e = id == null ? null : repository.GetElementByID(id);
		if (e == null) {
			log.warn("Port " + port.GetRelativePath() + " not found in lookup table.");
		}
		return e;
	}

	/**
	 * The cached ID by relative path is tried first. Otherwise the part's embedded elements are
	 * scanned for a flowPort named after the port type, and a hit is cached in portTable for later
	 * connection lookups.
	 */
	private Element getPartPortByName(Element e, PivotPort p) {
		Integer portID = portTable.get(p.GetRelativePath());
		if (portID != null) {
			return repository.GetElementByID(portID);
		}
		for (Element ee : e.GetEmbeddedElements()) {
			if (ee.GetType().equals("Port") && ee.GetStereotype().equals("flowPort")
					&& ee.GetName().equals(p.type.name)) {
				portTable.put(p.GetRelativePath(), ee.GetElementID());
				return ee;
			}
		}
		return null;
	}

	private Boolean reformatDiagram(PivotPart c) {
		// The mode is looked up by the part's type name, so every implementation of one type
		// shares the decision.
		Integer layout = diagramLayout.get(c.type.name);
		if (layout != null && layout.equals(REFORMAT)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Each string is expected to have the form "name => value". For example, "Period => 10 ms"
	 * becomes the tag AADL::Period with the value "10 ms". A string without "=>", or one that
	 * starts with it, is skipped. The connector is saved before any tags are added to it.
	 */
	private void PutProperties(Connector c, Collection<String> p) {
		c.Update();
		for (String s : p) {
			int i = s.indexOf("=>");
			if (i > 0) {
				ConnectorTag tv = c.GetTaggedValues()
						.AddNew("AADL::" + s.substring(0, i).trim(),
								s.substring(i + 2).trim());
				c.GetTaggedValues().Refresh();
				tv.Update();
			}
		}
	}

	private void PutProperties(Element e, Collection<String> p) {
		e.Update();
		for (String s : p) {
			int i = s.indexOf("=>");
			if (i > 0) {
				TaggedValue tv = e.GetTaggedValues()
						.AddNew("AADL::" + s.substring(0, i).trim(),
								s.substring(i + 2).trim());
				e.GetTaggedValues().Refresh();
				tv.Update();
			}
		}
	}

	/**
	 * Adds one Invariant constraint, named after type and holding the notes as its text. A null or
	 * empty note leaves the element untouched.
	 */
	private void PutConstraints(Element e, String type, String notes) {
		if (notes == null || notes.equals("")) {
			return;
		}
		e.Update();
		Constraint c = e.GetConstraints().AddNew(type, "");
		c.SetNotes(notes);
		c.SetType("Invariant");
		c.SetWeight(0);
		c.Update();
		e.Update();
	}

	/**
	 * The connection's destination becomes the connector's supplier and its source becomes the
	 * client. The connector is owned by the supplier port. Connections whose ports cannot be
	 * resolved are logged and skipped.
	 */
	private void WriteConnections(Diagram d, PivotPart part) {
		for (PivotConnection c : part.connections) {
			Element supplierPort = lookUpPortElement(c.dest);
			Element clientPort = lookUpPortElement(c.source);
			if (supplierPort != null && clientPort != null) {
				Connector cc = getConnectorByNameAndIDS(supplierPort, c.name,
						supplierPort.GetElementID(), clientPort.GetElementID());
				// An existing connector with the same name and ends is left as it is: it gets no
				// properties, no diagram link and no log entry.
				if (cc == null) {
					cc = supplierPort.GetConnectors().AddNew(c.name, "Connector");
					supplierPort.GetConnectors().Refresh();

					// The diagram is null when the implementation has no parts. The connector is
					// then written to the model only.
					if (d != null) {
						cc.SetDiagramID(d.GetDiagramID());
					}
					cc.SetClientID(clientPort.GetElementID());
					cc.SetSupplierID(supplierPort.GetElementID());
					cc.SetSequenceNo(CONN_SEQ);
					PutProperties(cc, c.properties);
					cc.Update();

					if (d != null) {

						String cL = layout.getConnectionLayout(c);
						String cS = layout.getConnectionStyle(c);
						String cP = layout.getConnectionPath(c);

						// A diagram link is added only when the layout holds at least one of
						// geometry, style or path for this connection; otherwise the connector is
						// not given a link here.
						if ((cL != null && !cL.equals(""))
								|| ((cS != null && !cS.equals("")) || (cP != null && !cP.equals("")))) {

							DiagramLink currentSparxDiagramLink = d.GetDiagramLinks().AddNew("", "Link");
							d.GetDiagramLinks().Refresh();
							currentSparxDiagramLink.SetConnectorID(cc.GetConnectorID());
							currentSparxDiagramLink.SetGeometry(cL);
							currentSparxDiagramLink.SetStyle(cS);
							currentSparxDiagramLink.SetPath(cP);
							currentSparxDiagramLink.Update();
						}
					}
					log.info("Created connection " + c.GetRelativePath());
				}
			} else {
				log.error("Connector with invalid port encountered");
			}
		}
	}

	/**
	 * Writes a part's non-direct-access ports as embedded flowPort elements. Ports that are
	 * already recorded or found by name are reused and not drawn again.
	 */
	private void WritePartPorts(Element e, Diagram ibd, PivotPart part) {

		for (PivotPort port : part.ports) {
			// only add ports that are not direct access
			if (port.type.feature != PivotFeature.DIRECT_ACCESS) {
				Element ee = getPartPortByName(e, port);

				// port may have been added already
				if (ee == null) {

					ee = e.GetEmbeddedElements().AddNew(port.type.name, "Port");
					e.GetEmbeddedElements().Refresh();
					if ((port.type != null) && (port.type.type != null)) {
						ee.SetPropertyType(typeTable.get(port.type.type.GetPath()));
					}
					ee.SetStereotype("flowPort");
					PutProperties(ee, port.properties);

					// Direction and conjugation tags are added only when the port type carries
					// them.
					if (port.type.direction != null) {
						TaggedValue tv = ee.GetTaggedValues().AddNew("direction", "");
						ee.GetTaggedValues().Refresh();
						tv.SetValue(port.type.direction);
						tv.Update();
					}
					if (port.type.isConjugated != null) {
						TaggedValue tv = ee.GetTaggedValues().AddNew("isConjugated", "");
						ee.GetTaggedValues().Refresh();
						tv.SetValue(port.type.isConjugated);
						tv.Update();
					}

					ee.Update();
					// Recording the port here lets WriteConnections resolve connections that end
					// at this part's port.
					portTable.put(port.GetRelativePath(), ee.GetElementID());
					log.info("Created port " + port.GetRelativePath());

					if (ibd != null) {
						WritePartPortToInternalBlockDiagram(ibd, ee, port);
					}

				}
			}
		}
	}

	/**
	 * Writes each sub-part as an embedded property-stereotyped Part, typed by the block that the
	 * type passes stored under the sub-part type's full path, then writes that part's ports.
	 */
	private void WriteImplParts(Element e, Diagram d, PivotPart part) {
		for (PivotPart p : part.parts) {
			Element ee = e.GetEmbeddedElements().AddNew(p.name, "Part");
			e.GetEmbeddedElements().Refresh();

			// This lookup requires the part's type to have been written by WriteDataTypes or
			// WriteSystemTypes before this pass.
			Element pt = repository.GetElementByID(typeTable.get(p.type.GetPath()));
			ee.SetPropertyType(pt.GetElementID());
			ee.SetStereotype("property");
			PutProperties(ee, p.properties);
			PutConstraints(ee, "FACTS", p.facts);
			ee.Update();

			log.info("Created Embedded Element for " + p.GetRelativePath());
			// The part is registered before its ports are written, so that direct-access
			// connections to it can be resolved.
			partTable.put(p.GetRelativePath(), ee.GetElementID());

			if (d != null) {
				WriteImplPartToInternalBlockDiagram(d, ee, p);
			}

			WritePartPorts(ee, d, p);
		}
	}

	/**
	 * Ports of the implementation itself are always drawn on the package block diagram, and they
	 * are drawn on the internal block diagram only when one exists. Direct-access ports are
	 * skipped, and connections to them go to the owner element instead.
	 */
	private void WriteImplPorts(Element e, Diagram bd, Diagram ibd, PivotPart part) {

		for (PivotPort port : part.ports) {
			// only add ports that are not direct access
			if (port.type.feature != PivotFeature.DIRECT_ACCESS) {
				Element ee = e.GetEmbeddedElements().AddNew(
						port.type.name, "Port");
				e.GetEmbeddedElements().Refresh();
				ee.SetStereotypeEx("flowPort," + port.type.feature.stereotype());
				ee.Update();
				if ((port.type != null) && (port.type.type != null)) {
					ee.SetPropertyType(typeTable.get(port.type.type.GetPath()));
				}
				PutProperties(ee, port.properties);
				ee.Update();
				// Registers the port for WriteConnections.
				portTable.put(port.GetRelativePath(), ee.GetElementID());

				WriteImplPortToBlockDiagram(bd, ee, port);
				if (ibd != null) {
					WriteImplPortToInternalBlockDiagram(ibd, ee, port);
				}
			}
		}
	}

	/**
	 * Writes one block per implementation of each non-data type, linked to its type block by an
	 * Implements generalization, with ports, parts and connections, and then recurses into child
	 * packages.
	 */
	private void WriteSystemImpls(PivotPackage pkg) {

		org.sparx.Package thePackage = repository.GetPackageByID(pkgTable.get(pkg.GetPath()));
		Diagram bd = GetBlockDiagram(thePackage);

		for (PivotType t : pkg.types) {
			if (!IsPivotDataOrBus(t)) {
				// The type block is found by name within the package. If it is missing, a block is
				// created so that the generalization still has a supplier, and the case is logged
				// as an error.
				Element et = thePackage.GetElements().GetByName(t.name);
				if (et == null) {
					et = thePackage.GetElements().AddNew(t.name, "Class");
					thePackage.GetElements().Refresh();
					et.SetStereotypeEx("block," + t.category.stereotype());
					et.Update();
					log.error("No Sparx Type Block found for" + t.name + " - created block for this type");
				}

				for (PivotPart part : t.impls) {
					Element ep = thePackage.GetElements().AddNew(part.name, "Class");
					thePackage.GetElements().Refresh();
					ep.SetStereotypeEx("block," + t.category.stereotype());
					PutProperties(ep, part.properties);
					PutConstraints(ep, "FACTS", part.facts);
					ep.Update();
					Connector c = ep.GetConnectors().AddNew("Implements",
							"Generalization");
					ep.GetConnectors().Refresh();
					c.SetClientID(ep.GetElementID());
					c.SetSupplierID(et.GetElementID());
					c.Update();
					partTable.put(part.GetRelativePath(), ep.GetElementID());
					log.info("Created Implementation " + part.GetRelativePath());

					WriteImplToBlockDiagram(bd, ep, part);
					// The layout is computed before the internal diagram, the ports and the parts
					// are written, so that all of them read the freshly saved boxes.
					if (reformatDiagram(part)) {
						LayoutComponentImpl(part);
					}
					Diagram ibd = null;
					// An internal block diagram is made only for implementations that have parts.
					// Otherwise ibd stays null, and the port, part and connection writers skip
					// drawing on it.
					if (!part.parts.isEmpty()) {
						ibd = GetInternalBlockDiagram(ep);
						WriteImplToInternalBlockDiagram(ibd, ep, part);
					}
					// Ports and parts must be written before connections, because WriteConnections
					// resolves both connection ends through portTable and partTable.
					WriteImplPorts(ep, bd, ibd, part);
					WriteImplParts(ep, ibd, part);
					WriteConnections(ibd, part);
				}
			}
		}

		for (PivotPackage p : pkg.children) {
			WriteSystemImpls(p);
		}

	}

	/**
	 * Writes the type's non-direct-access ports as child flowPort elements of the type block. The
	 * direction and isConjugated tags are always added here, even when their values are null.
	 */
	private void WritePortTypes(Element e, PivotType t, Diagram bd) {
		for (PivotPortType port : t.ports) {
			// only add ports that are not direct access
			if (port.feature != PivotFeature.DIRECT_ACCESS) {

				Element ee = e.GetElements().AddNew(
						port.name, "Port");
				e.GetElements().Refresh();
				if (port.type != null) {
					ee.SetPropertyType(typeTable.get(port.type.GetPath()));
				}
				ee.SetStereotype("flowPort");
				ee.SetStereotypeEx("flowPort," + port.feature.stereotype());
				PutProperties(ee, port.properties);
				ee.Update();

				TaggedValue currentTaggedValue = ee.GetTaggedValues().AddNew("direction", "");
				ee.GetTaggedValues().Refresh();
				currentTaggedValue.SetValue(port.direction);
				currentTaggedValue.Update();

				currentTaggedValue = ee.GetTaggedValues().AddNew("isConjugated", "");
				ee.GetTaggedValues().Refresh();
				currentTaggedValue.SetValue(port.isConjugated);
				currentTaggedValue.Update();

				log.info("Added Sparx Embedded Element " + port.GetRelativePath());

				WriteTypePortToBlockDiagram(bd, ee, port);
			}
		}
	}

	/**
	 * Creates a block for every non-data, non-bus type and records its ID by full path, so that
	 * the implementation pass can type parts and connect generalizations. It recurses through
	 * child packages.
	 */
	private void WriteSystemTypes(PivotPackage pkg) {

		org.sparx.Package thePackage = repository.GetPackageByID(pkgTable.get(pkg.GetPath()));
		Diagram bd = GetBlockDiagram(thePackage);

		for (PivotType t : pkg.types) {
			if (!IsPivotDataOrBus(t)) {
				Element e = thePackage.GetElements().AddNew(t.name, "Class");
				thePackage.GetElements().Refresh();
				e.SetStereotype("block");
				e.SetStereotypeEx("block," + t.category.stereotype());
				PutProperties(e, t.properties);
				PutConstraints(e, "CONTRACT", t.contract);
				e.Update();
				typeTable.put(t.GetPath(), e.GetElementID());
				log.info("Created Element " + t.GetRelativePath());
				WriteTypeToBlockDiagram(bd, e, t);
				WritePortTypes(e, t, bd);
			}
		}

		for (PivotPackage p : pkg.children) {
			WriteSystemTypes(p);
		}
	}

	/**
	 * Writes data sub-parts like WriteImplParts, but without ports and without entries in
	 * partTable. The diagram is non-null because the caller passes one only when parts exist.
	 */
	private void WriteDataPartImpls(PivotPart parent, Element e, Diagram d) {
		for (PivotPart p : parent.parts) {
			Element ee = e.GetEmbeddedElements().AddNew(p.name, "Part");
			e.GetEmbeddedElements().Refresh();
			ee.SetPropertyType(typeTable.get(p.type.GetPath()));
			ee.SetStereotype("property");
			PutProperties(ee, p.properties);
			PutConstraints(ee, "FACTS", p.facts);
			ee.Update();
			log.info("Created Data Part " + p.GetRelativePath());

			WriteImplPartToInternalBlockDiagram(d, ee, p);
		}
	}

	/**
	 * Writes implementation blocks for data and bus types and generalizes them to the type block
	 * stored by WriteDataTypes. Data implementations get no layout pass and no connections.
	 */
	private void WriteDataImpls(PivotPackage pkg) {

		org.sparx.Package thePackage = repository.GetPackageByID(pkgTable.get(pkg.GetPath()));
		Diagram bd = GetBlockDiagram(thePackage);

		for (PivotType dt : pkg.types) {
			if (IsPivotDataOrBus(dt)) {
				// This requires WriteDataTypes to have run for the whole tree, because a data type
				// from any package may be looked up here.
				Element et = repository.GetElementByID(
						typeTable.get(dt.GetPath()));

				for (PivotPart p : dt.impls) {
					Element ep = thePackage.GetElements().AddNew(p.name, "Class");
					thePackage.GetElements().Refresh();
					ep.SetStereotypeEx("block," + dt.category.stereotype());
					PutProperties(ep, p.properties);
					PutConstraints(ep, "FACTS", p.facts);
					ep.Update();

					Connector c = ep.GetConnectors().AddNew(
							"Implements", "Generalization");
					ep.GetConnectors().Refresh();
					c.SetClientID(ep.GetElementID());
					c.SetSupplierID(et.GetElementID());
					c.Update();

					WriteImplToBlockDiagram(bd, ep, p);
					if (!p.parts.isEmpty()) {
						Diagram ibd = GetInternalBlockDiagram(ep);
						WriteImplToInternalBlockDiagram(ibd, ep, p);
						WriteDataPartImpls(p, ep, ibd);
					}
				}
			}
		}

		for (PivotPackage p : pkg.children) {
			WriteDataImpls(p);
		}
	}

	/**
	 * Runs first among the type passes, so that every data and bus type has an ID before any port
	 * or part refers to one.
	 */
	private void WriteDataTypes(PivotPackage pkg) {

		org.sparx.Package thePackage = repository.GetPackageByID(pkgTable.get(pkg.GetPath()));
		Diagram bd = GetBlockDiagram(thePackage);

		for (PivotType t : pkg.types) {
			if (IsPivotDataOrBus(t)) {
				Element e = thePackage.GetElements().AddNew(t.name, "Class");
				thePackage.GetElements().Refresh();
				e.SetStereotype("block");
				e.SetStereotypeEx("block," + t.category.stereotype());
				PutProperties(e, t.properties);
				PutConstraints(e, "CONTRACT", t.contract);
				e.Update();

				typeTable.put(t.GetPath(), e.GetElementID());
				log.info("Created Data Type " + t.GetRelativePath());

				WriteTypeToBlockDiagram(bd, e, t);
			}
		}

		for (PivotPackage p : pkg.children) {
			WriteDataTypes(p);
		}
	}

	/**
	 * Creates the child packages depth-first and records each ID by full path before descending,
	 * because every later pass locates its package through pkgTable.
	 */
	private void WritePackages(PivotPackage pivotParent, org.sparx.Package sparxParent) {
		for (PivotPackage pivotPkg : pivotParent.children) {
			org.sparx.Package sparxPkg = sparxParent.GetPackages().AddNew(pivotPkg.name, "");
			sparxPkg.Update();
			sparxParent.Update();
			sparxParent.GetPackages().Refresh();
			pkgTable.put(pivotPkg.GetPath(), sparxPkg.GetPackageID());
			log.info("Created package " + pivotPkg.GetRelativePath());
			WritePackages(pivotPkg, sparxPkg);
		}
	}

	public void Write(Collection<PivotPackage> models) {

		// the layout file is read from the directory of the repository file
		layout.ReadLayoutFile(TranslatorUtils.getDirectory(repositoryFile),
				TranslatorUtils.removeExtension(TranslatorUtils.getFileName(repositoryFile)), log);

		log.status("Writing SysML Packages");
		// Each top-level pivot package becomes a root model of the repository.
		for (PivotPackage pivotPkg : models) {
			org.sparx.Package sparxPkg = repository.GetModels().AddNew(pivotPkg.name, "");
			sparxPkg.Update();
			repository.GetModels().Refresh();
			pkgTable.put(pivotPkg.GetPath(), sparxPkg.GetPackageID());
			WritePackages(pivotPkg, sparxPkg);
		}

		// The passes below must keep this order: data types, data implementations, system types,
		// then system implementations. Each later pass reads IDs that an earlier one stored.
		log.status("Writing Data Types");
		for (PivotPackage p : models) {
			WriteDataTypes(p);
		}

		log.status("Writing Data Implementations");
		for (PivotPackage p : models) {
			WriteDataImpls(p);
		}

		log.status("Writing System Types");
		for (PivotPackage p : models) {
			WriteSystemTypes(p);
		}

		log.status("Writing System Implementations");
		for (PivotPackage p : models) {
			WriteSystemImpls(p);
		}

	}

}
