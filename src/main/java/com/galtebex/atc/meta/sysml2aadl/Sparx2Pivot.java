/*
 * Converts a Sparx repository into an in-memory pivot model of packages, types, implementations
 * (parts), ports and connections, and records each element's diagram geometry and style. Read
 * drives a fixed sequence of passes over every top-level model. First comes the package tree, then
 * data/bus types, then data/bus implementations, then all other types, then all other
 * implementations. Each pass resolves names through the tables filled by earlier passes. Parts and
 * ports are also registered under composite string keys, so that connector ends can later be
 * mapped back to pivot ports. The collected layout is written to a file beside the repository once
 * all passes finish.
 */
package com.galtebex.atc.meta.sysml2aadl;

import com.galtebex.atc.meta.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;

import org.sparx.Connector;
import org.sparx.ConnectorTag;
import org.sparx.Constraint;
import org.sparx.Diagram;
import org.sparx.DiagramLink;
import org.sparx.DiagramObject;
import org.sparx.Element;
import org.sparx.Package;
import org.sparx.Repository;
import org.sparx.TaggedValue;

public class Sparx2Pivot{

	/**
	 * Used to turn element IDs from parts, ports and connectors into elements, and to list the
	 * top-level models that every pass walks.
	 */
	private Repository repository;
	/**
	 * Its directory is the base for contract files named in constraint notes and the output folder
	 * for the layout file; its base name names that file.
	 */
	private String repositoryFile;
	private Logger log;
	
	public Sparx2Pivot(Repository repository,String repositoryFile, Logger l){
		this.repository = repository;
		this.repositoryFile = repositoryFile;
		this.log = l;
	}
	
	/**
	 * Gathers geometry and style strings keyed by pivot objects during every pass; written once at
	 * the end of Read.
	 */
	private Layout layout = new Layout();

	/**
	 * Keyed by bare package name, so packages with equal names in different branches share one
	 * entry and the later put wins; type passes look packages up here.
	 */
	private Hashtable<String, PivotPackage> pkgTable = new Hashtable<String, PivotPackage>();
	/**
	 * Keyed by bare type name and filled by the two type passes; implementations, typed parts and
	 * typed ports resolve their types only through this name.
	 */
	private Hashtable<String, PivotType> typeTable = new Hashtable<String, PivotType>();
	/**
	 * Filled through putToPartTable only, i.e. system implementations and their nested parts;
	 * data/bus parts are never added.
	 */
	private Hashtable<String, PivotPart> partTable = new Hashtable<String, PivotPart>();
	/**
	 * Filled through putToPortTable; connector ends are resolved against it in
	 * ReadSparxConnections.
	 */
	private Hashtable<String, PivotPort> portTable = new Hashtable<String, PivotPort>();
	
    //Just a little thing to prevent NPE exceptions during error handling
	private String nullSafe(String i){return i==null?"NULL":i;}
	
	/**
	 * Returns the whole file with the platform line separator after every line, including the
	 * last. If the file cannot be opened it logs a warning and returns "", and an error part-way
	 * returns the text read so far.
	 */
	public String ReadFile(String path) {
		String s="";
		String line;
		try{
			File f = new File(path);
		    BufferedReader input = new BufferedReader(new FileReader(f));
		    String nl = System.getProperty("line.separator");
		    while ((line = input.readLine()) != null) {
		        s+= line + nl;
		    }
		    input.close();
		} catch (IOException e) {
			log.warn("No file found for "+path);
		} catch (Exception e) {
			log.error("Exception "+e.toString());
		}
		return s;
	}

	//Part table key is <part name>:<part type>::<parent part>
	private void putToPartTable(PivotPart ppart){
		String key = null;
		// A null parent marks a top-level implementation, e.g. "Sys_impl" of type "Sys" gives
		// "Sys_impl:Sys"; part "cpu1" of type "Proc" inside it gives "cpu1:Proc::Sys_impl".
		if(ppart.parent == null){
			key = nullSafe(ppart.name)+":"+nullSafe(ppart.type.name);
		}else{
			key = nullSafe(ppart.name)+":"+nullSafe(ppart.type.name)+"::"+nullSafe(ppart.parent.name);
		}
		// A duplicate key is only logged; the new part still replaces the old one, so the last
		// registered wins.
		if(partTable.containsKey(key)){
			log.error("Overwriting part: "+key);
		}
		partTable.put(key, ppart);
	}
	
	/**
	 * Must build the same key as putToPartTable. A "Class" element is a top-level implementation
	 * and is keyed "name:type", the type being the block it implements, or itself when it
	 * implements none. A "Part" element also carries its owning element's name, which
	 * matches the name of the PivotPart it was attached to. Any other element type returns null.
	 */
	private PivotPart getFromPartTable(Element p){
		PivotPart pp = null;
		String key = null;
		// For a Class the type is the generalization target; for a Part it is the element named by
		// its property type, which is what ReadSparxPartImpls used to pick the type.
		Element partType = p.GetType().equals("Class") ? Implements(p) : repository.GetElementByID(p.GetPropertyType());
		if(p.GetType().equals("Class")){
			// The fallback to the element itself mirrors the anonymous implementation case in
			// ReadSparxImpls, where an element with parts is its own type.
			key = p.GetName()+":"+(partType == null ? p : partType).GetName();
			pp = partTable.get(key);
		}
			
		if(p.GetType().equals("Part")){
			Element parent = repository.GetElementByID(p.GetParentID());
			if(parent==null){
				log.error("Part "+nullSafe(p.GetName())+" has no parent");
				return pp;
			}
			// An untyped part yields null without a log entry here; GetPivotPort reports the
			// failure.
			if(partType == null) return pp;
			key = p.GetName()+":"+partType.GetName()+"::"+parent.GetName();
			pp = partTable.get(key);
		}
		return pp;
	}
	
	// Port table key is <port name>::<part name>:<part type>::<part parentname>
	private void putToPortTable(PivotPort pport){
		String key = null;
		// Without a parent no key can be built, so the port is left out of the table and cannot be
		// a connection end.
		if(pport.parent == null){			
			log.error("Port "+nullSafe(pport.type.name)+" has no parent component");
			return;
		}
		// The key uses the port type's name, which equals the port element's name because port
		// types are matched by name. Example: port "p1" on top-level "Sys_impl" gives
		// "p1::Sys_impl", and on part "cpu1:Proc" inside it gives "p1::cpu1:Proc::Sys_impl".
		if(pport.parent.parent == null){
			key = nullSafe(pport.type.name)+"::"+nullSafe(pport.parent.name);
		}else{
			key = nullSafe(pport.type.name)+"::"+nullSafe(pport.parent.name)+":"+nullSafe(pport.parent.type.name)+"::"+nullSafe(pport.parent.parent.name);
		}
		if(portTable.containsKey(key)){
			log.error("Overwriting port: "+key);
		}
		portTable.put(key, pport);
	}
	
	/**
	 * Rebuilds the putToPortTable key for a connector end; parents that are neither Class nor Part
	 * give null.
	 */
	private PivotPort getFromPortTable(Element p){
		PivotPort pp = null;
		String portName = null;
		Element parent = null;
		String key = null;
		// A connector attached straight to a part or implementation rather than a port is looked
		// up as that element's direct access port.
		if(!p.GetType().equals("Port")){
			portName = PivotFeature.DIRECT_ACCESS.toString();
			parent = p;
		}else{
			portName = p.GetName();
			parent = repository.GetElementByID(p.GetParentID());
		}
		
		if(parent==null){
			log.error("Port "+portName+" has no parent component");
			return pp;
		}
		
		if(parent.GetType().equals("Class")){
			key = portName+"::"+parent.GetName();
			pp = portTable.get(key);
		}
		// A port on a nested part needs the part's type and its owning implementation to rebuild
		// the four-segment key.
		if(parent.GetType().equals("Part")){
			Element pType = repository.GetElementByID(parent.GetPropertyType());
			Element gParent = repository.GetElementByID(parent.GetParentID());
			if(gParent == null){
				log.error("Part "+nullSafe(parent.GetName())+" has no parent");
				return pp;
			}
			if(pType == null){ log.warn("Part "+nullSafe(parent.GetName())+" in component "+nullSafe(gParent.GetName())+" is not typed."); return pp; }
			key = portName+"::"+parent.GetName()+":"+pType.GetName()+"::"+gParent.GetName();
			pp = portTable.get(key);
		}
			
		return pp;
	}
	
	/**
	 * Linear search of the type's declared port types; first exact name match wins, null when
	 * none.
	 */
	private PivotPortType GetPivotPortTypeByName(String name, PivotType c){
		for(PivotPortType x:c.ports){
			if(x.name.equals(name)) return x;
		}
		return null;
	}
	
	/**
	 * Substring test on the full stereotype string, so any stereotype containing the category's
	 * text matches.
	 */
	private boolean IsAadl(PivotCategory f, Element e){
		return e.GetStereotypeEx().contains(f.stereotype());
	}
	
	private boolean IsAadlDataOrBus(Element e){
		if(IsAadl(PivotCategory.DATA,e)||IsAadl(PivotCategory.BUS,e)) return true;
		return false;
	}
	
	/**
	 * The first enum constant whose stereotype text occurs wins, so declaration order decides
	 * overlapping matches; no match defaults to SYSTEM.
	 */
	private PivotCategory GetAadlCategory(Element e){
		String sx = e.GetStereotypeEx();
		for(PivotCategory f:PivotCategory.values()){
			if(sx.contains(f.stereotype())) return f;
		}
		return PivotCategory.SYSTEM;
	}
	
	/**
	 * Same first-match rule as GetAadlCategory, defaulting to PORT.
	 */
	private PivotFeature GetAadlFeature(Element e){
		String sx = e.GetStereotypeEx();
		for(PivotFeature f:PivotFeature.values()){
			if(sx.contains(f.stereotype())) return f;
		}
		return PivotFeature.PORT;
	}
	
	/**
	 * Only composite structure diagrams owned by e are searched; the first link with the
	 * connector's ID is returned, or null.
	 */
	private DiagramLink GetDiagramLinkByConnectorID(Element e, Connector c){
		// Search through all IBDs until we find the one that has the given connector
		// in it.
		for(Diagram d : e.GetDiagrams()){
		
			if( !d.GetType().equals("CompositeStructure") ) continue;

			for(DiagramLink l : d.GetDiagramLinks()){

				if(l.GetConnectorID() != c.GetConnectorID()) continue;

				return l;
			}
		}
		return null;
	}
	
	/**
	 * Only the first composite structure diagram is used; further ones are ignored for layout.
	 */
	private Diagram GetInternalBlockDiagram(Element e){
		// Get composite structure diag of a component element
		for(Diagram cd : e.GetDiagrams()){
			if(cd.GetType().equals("CompositeStructure")) 
				return cd;
		}
		return null;
	}
	
	/**
	 * The first "Logical" diagram of the package serves as its block diagram for type-level
	 * layout.
	 */
	private Diagram GetBlockDiagram(Package p){
		for(Diagram cd : p.GetDiagrams()){
			if(cd.GetType().equals("Logical")) 
				return cd;
		}
		return null;
	}
	
	/**
	 * Accepting a null diagram lets callers pass a missing diagram straight through and test only
	 * the result.
	 */
	private DiagramObject GetDiagramObjectByElement(Element e, Diagram d){
		if(d == null)
			return null;
		for(DiagramObject cdo:d.GetDiagramObjects()){
			if(cdo.GetElementID() == e.GetElementID()) 
				return cdo;
		}
		return null;
	}
	
	/**
	 * Gives a connector that ends on a part itself a real endpoint: a synthesized port type added
	 * to the part's type and a port on the part.
	 */
	private PivotPort CreateDirectAccessPort(PivotPart owningPart){
		PivotPortType pt = new PivotPortType();
		pt.name = PivotFeature.DIRECT_ACCESS.toString();
		pt.feature = PivotFeature.DIRECT_ACCESS;
		pt.parent = owningPart.type;
		pt.direction="out";
		pt.isConjugated="false";
		owningPart.type.ports.add(pt);
		
		PivotPort pp = new PivotPort();
		pp.type = pt;
		pp.parent = owningPart;
		pp.in = new LinkedList<PivotConnection>();
		pp.out = new LinkedList<PivotConnection>();
		
		owningPart.ports.add(pp);
		// Registered under the DIRECT_ACCESS name, so a later connector touching the same part
		// finds this port instead of creating another.
		putToPortTable(pp);
		log.info("Created "+PivotFeature.DIRECT_ACCESS+" port on "+owningPart.GetRelativePath());
		return pp;
	}
	
	/**
	 * The direct access port is created lazily, only on the first connector end that reaches a
	 * part with no matching port entry.
	 */
	private PivotPort GetPivotPort(Element portEl){
		PivotPort pp = getFromPortTable(portEl);
		// If not found, and it's not an explicit port element, 
		// then it might be a subcomponent
		if(pp == null && !portEl.GetType().equals("Port")){
			PivotPart part = getFromPartTable(portEl);
			if(part != null) pp = CreateDirectAccessPort(part);
		}
		
		if(pp == null)
			log.error("Port not found for element "+portEl.GetName());
		
		return pp;
	}
	
	private LinkedList<String> GetProperties(Connector e){
		LinkedList<String> properties = new LinkedList<String>();
		for(ConnectorTag tv:e.GetTaggedValues()){
			// The prefix "AADL::" is six characters, so a tag "AADL::Period" with value "10 ms"
			// becomes "Period => 10 ms"; other tags are skipped.
			if(tv.GetName().startsWith("AADL::")){
				properties.add(tv.GetName().substring(6)+" => "+tv.GetValue());
			}
		}
		return properties;
	}
	
	/**
	 * Same conversion as the connector overload, applied to an element's tagged values.
	 */
	private LinkedList<String> GetProperties(Element e){
		LinkedList<String> properties = new LinkedList<String>();
		for(TaggedValue tv:e.GetTaggedValues()){
			if(tv.GetName().startsWith("AADL::")){
				properties.add(tv.GetName().substring(6)+" => "+tv.GetValue());
			}
		}
		return properties;
	}
	
	private String GetConstraints(Element e,String type){
		for(Constraint c:e.GetConstraints()){
			// Callers pass upper-case "FACTS" or "CONTRACT"; the name test ignores case and the
			// first matching constraint wins. "CONTRACT" also matches a name like "Contracts".
			if(c.GetName().toUpperCase().contains(type)){
				String s = c.GetNotes();
				// Notes starting with "contracts" in any case are taken as a path relative to the
				// repository's directory, and the file's text replaces the notes.
				if(s.toUpperCase().startsWith("CONTRACTS"))
					s=ReadFile(TranslatorUtils.getDirectory(repositoryFile)+"/"+s);
				return s;
			}
		}
		return "";
	}
	
	/**
	 * Shared by every connection in this instance, so generated names Connection1, Connection2 and
	 * so on do not repeat between components.
	 */
	private int connection_index = 1;
	
	private void ReadSparxConnections(PivotPart pkgpart, Element component){
		// Set up pivot connections for a part's component assembly, each connector once (it lists at both ends)
		HashSet<Integer> readConnectors = new HashSet<Integer>();
		for(Element p:component.GetEmbeddedElements()){
			if(p.GetType().equals("Part")){
				for(Element pp:p.GetEmbeddedElements()){
					if(pp.GetType().equals("Port") && pp.GetStereotype().equals("flowPort")){
						for(Connector connector:pp.GetConnectors()){
							// add returns false for an ID already seen, which skips the second
							// sighting from the connector's other end.
							if(!readConnectors.add(connector.GetConnectorID())) continue;
							Element source = repository.GetElementByID(connector.GetClientID());
							Element dest = repository.GetElementByID(connector.GetSupplierID());
							
							PivotConnection pc= new PivotConnection();
							pc.parent = pkgpart;
							pc.name=connector.GetName();
							// Both ends are resolved before the null checks, so a direct access
							// port may be created even when the connection is then dropped.
							pc.dest = GetPivotPort(dest);
							pc.source = GetPivotPort(source);
							
							pc.properties = GetProperties(connector);

							// The fallback name is assigned before the end checks, so a dropped
							// connection still uses up a counter value.
							if(pc.name==null||pc.name.equals("")){
								pc.name = "Connection"+(connection_index++);
								log.warn("No name on connection "+pc.GetPath());
							}
							if (pc.source == null){
								log.error("Failed to find port "+source.GetName()+" while creating connection "+connector.GetName());
								continue;
							}
							if (pc.dest == null) {
								log.error("Failed to find port "+dest.GetName()+" while creating connection "+connector.GetName());
								continue;
							}
							// Linking into both ports and the implementation makes each connection
							// reachable from either end and from its owner.
							pc.source.out.add(pc);
							pc.dest.in.add(pc);
							pkgpart.connections.add(pc);
							
							// Attempt to read diagram information about this connection
							DiagramLink currentDiagramLink = GetDiagramLinkByConnectorID(component,connector);
							
							// Layout comes from the component's own composite structure diagrams;
							// a connector not drawn there gets none.
							if(currentDiagramLink != null){
								layout.saveConnectionLayout(pc, currentDiagramLink.GetGeometry());
								layout.saveConnectionStyle(pc, currentDiagramLink.GetStyle());
								layout.saveConnectionPathLayout(pc, currentDiagramLink.GetPath());
							}

							log.info("Created Pivot Connection "+pc.GetRelativePath());

						}
					}
				}
			}
		}
	}
	
	/**
	 * Only flowPorts whose name matches a port declared on the part's type become ports; others
	 * are logged and skipped. Their layout comes from the owning component's diagram, not the
	 * part's.
	 */
	private void ReadSparxPartPortImpls(PivotPart ppart, Element component, Element part){
		// Set up pivot ports
		for(Element p:part.GetEmbeddedElements()){
			if(p.GetType().equals("Port") && p.GetStereotype().equals("flowPort")){
				PivotPort pport = new PivotPort();
				pport.parent = ppart;
				pport.type = GetPivotPortTypeByName(p.GetName(),ppart.type);								
				pport.properties = GetProperties(p);
	
				if(pport.type == null){
					log.error("Undefined port "+p.GetName()+" in "+pport.parent.GetPath());
					continue;
				}
				
				pport.in = new LinkedList<PivotConnection>();
				pport.out = new LinkedList<PivotConnection>();
				ppart.ports.add(pport);
								
				//Add to cd:Diagram
				Diagram ibd = GetInternalBlockDiagram(component);
				// With no internal block diagram the port is still created, but without layout or
				// warning.
				if(ibd != null){
					DiagramObject cdo = GetDiagramObjectByElement(p, ibd);
					
					if(cdo == null){
						log.warn("Part port "+pport.GetPath()+" exists in model but does not appear in diagram"
								+ibd.GetName());
					}else{
						// Add layout
						layout.savePartPortLayout(pport,new BoxGeometry(cdo.GetLeft(),cdo.GetRight(),cdo.GetTop(),cdo.GetBottom()).toString());
						layout.savePartPortStyle(pport, cdo.GetStyle());
					}
				}
				// Must be registered before ReadSparxConnections runs for this component, since
				// connector ends are found only through portTable.
				putToPortTable(pport);
				log.info("Created Pivot Port Impl "+pport.GetRelativePath());
			}
		}
	}
	
	/**
	 * Creates a part for each embedded Part whose property type names an entry in typeTable, then
	 * reads that part's ports.
	 */
	private void ReadSparxPartImpls(PivotPart ppart, Element component){ 
		//Set up the pivot part declarations for a pivot type
		for(Element p:component.GetEmbeddedElements()){
			if(p.GetType().equals("Part")){
				PivotPart pp = new PivotPart();
				pp.name = p.GetName();
				pp.parent = ppart;
				// Covers a failed lookup of the property type element; both that and a name absent
				// from typeTable skip the part.
				try{
					pp.type = typeTable.get(repository.GetElementByID(p.GetPropertyType()).GetName());
				}catch(Exception e2){
					log.error("Type not found for part "+pp.name);
					continue;
				}
				if(pp.type == null){
					log.error("Type not found for part "+pp.name);
					continue;
				}
				pp.ports = new LinkedList<PivotPort>();
				pp.parts = new LinkedList<PivotPart>();
				pp.properties = GetProperties(p);
				pp.facts = GetConstraints(p,"FACTS");
				
				//Add pivot part to pivot part list in pivot type
				ppart.parts.add(pp);
				
				Diagram d = GetInternalBlockDiagram(component);
				DiagramObject cdo = GetDiagramObjectByElement(p,d);
				
				if(cdo == null){
					log.warn("Part "+nullSafe(pp.name)+":"+nullSafe(pp.type.name)+" exists in model but does not appear in diagram");
				}else{
					// Add layout
					layout.savePartLayout(pp,new BoxGeometry(cdo.GetLeft(),cdo.GetRight(),cdo.GetTop(),cdo.GetBottom()).toString());
				}

				if(partTable.containsKey(nullSafe(pp.name)+":"+nullSafe(pp.type.name))){
					log.error("Overwriting part: "+nullSafe(pp.name)+":"+nullSafe(pp.type.name));
				}
				//Put the pkg part in the part table so it can be 
				//found again later
				putToPartTable(pp);
		
				log.info("Created Pivot Part "+pp.GetRelativePath());
				// Ports are read right after the part is registered, so both are in place before
				// the connection pass.
				ReadSparxPartPortImpls(pp,component,p);
			}
		}
	}
	
	/**
	 * Reads the implementation's boundary ports: d is the package block diagram, id the
	 * implementation's own internal diagram, and a port drawn in both gets both layouts.
	 */
	private void ReadSparxImplPorts(PivotPart pp, Element c, Diagram d, Diagram id){
		// Set up impl ports
		for(Element p:c.GetEmbeddedElements()){
			// Unlike the other port readers this accepts any stereotype containing "flowPort", not
			// only an exact match.
			if(p.GetType().equals("Port") && p.GetStereotype().contains("flowPort")){
				PivotPort pport = new PivotPort();
				pport.type = GetPivotPortTypeByName(p.GetName(),pp.type);
				pport.parent = pp;
				pport.properties = GetProperties(p);
				if(pport.type == null){
					log.error("Undefined port "+p.GetName()+" in "+pport.parent.GetPath());
					continue;
				}
				pport.in = new LinkedList<PivotConnection>();
				pport.out = new LinkedList<PivotConnection>();
				pp.ports.add(pport);
				
				//Add to cd:Diagram
				DiagramObject bdo = GetDiagramObjectByElement(p,d);
				if(bdo != null){
					layout.saveTypeImplPortLayout(pport,new BoxGeometry(bdo.GetLeft(),bdo.GetRight(),bdo.GetTop(),bdo.GetBottom()).toString());
					layout.saveTypeImplPortStyle(pport, bdo.GetStyle());
				}
				DiagramObject ido = GetDiagramObjectByElement(p,id);
				if(ido != null){
					layout.saveImplPortLayout(pport,new BoxGeometry(ido.GetLeft(),ido.GetRight(),ido.GetTop(),ido.GetBottom()).toString());
					layout.saveImplPortStyle(pport, ido.GetStyle());
				}

				putToPortTable(pport);
				log.info("Created Pivot Port "+pport.GetRelativePath());
			}
		}
	}
	
	// Returns type implemented by a part
	private Element Implements(Element e){
		// Use the GetConnectors list to find which type a part implements
		for(Connector c:e.GetConnectors()){
			// Only a Generalization where e is the client counts; the first such supplier is
			// returned, and elements that specialize e are ignored.
			if(c.GetType().equals("Generalization")){
				if(c.GetClientID()==e.GetElementID()){
					return repository.GetElementByID(c.GetSupplierID());
				}
			}
		}
		return null;
	}
	
	private boolean HasParts(Element c){
		// Check to see if a composite element has parts in it, but doesn't implement any component
		// In this case, we generate a component pivot, and an implementation with the same name
		for(Element e:c.GetEmbeddedElements()){
			if(e.GetType().equals("Part")){
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs after every type pass because an implementation may generalize a type from any package
	 * and typeTable holds all of them by name.
	 */
	private void ReadSparxImpls(Package p){
		// Set up component implementations in each package
		
		Diagram bd = GetBlockDiagram(p);
		
		for(Element e:p.GetElements()){
			// Skip over parts that are data
			if(IsAadlDataOrBus(e)) continue;
			
			Element t = Implements(e);
			// An element with parts but no generalization was also made a type in ReadSparxTypes,
			// so it becomes an implementation of a type with its own name.
			if(t==null&&HasParts(e)) t = e;//Anonymous component implementation!
			
			if(t!=null){//If the part implements a component in this package...
				PivotPart pp = new PivotPart();
				pp.name = e.GetName();
				//Get the pivot component from the component table
				pp.type = typeTable.get(t.GetName());
				if(pp.type==null){
					log.warn("No type found for part "+e.GetName());
					continue;
				}
				// The implementation is filed in its type's package, which may differ from the
				// package holding the element.
				pp.pkg = pp.type.pkg;
				pp.parts = new LinkedList<PivotPart>();
				pp.ports = new LinkedList<PivotPort>();
				pp.connections = new LinkedList<PivotConnection>();
				pp.properties = GetProperties(e);
								
				//Add the pivot part into the part list of the pivot component 
				pp.facts=GetConstraints(e,"FACTS");
				pp.type.impls.add(pp);
				pp.type.pkg.parts.add(pp);

				log.info("Created Pivot Part "+pp.GetRelativePath());
				putToPartTable(pp);
				
				//Add to block diagram
				DiagramObject bdo = GetDiagramObjectByElement(e,bd);
				if(bdo != null){
					layout.saveTypeImplLayout(pp,new BoxGeometry(bdo.GetLeft(),bdo.GetRight(),bdo.GetTop(),bdo.GetBottom()).toString());
				}

				//Add to internal block diagram
				Diagram id = GetInternalBlockDiagram(e);
				DiagramObject ido = GetDiagramObjectByElement(e,id);
				if(ido != null){
					layout.saveImplLayout(pp,new BoxGeometry(ido.GetLeft(),ido.GetRight(),ido.GetTop(),ido.GetBottom()).toString());
				}
				
				// Order matters: parts and impl ports register their ports first, and the
				// connection pass then resolves connector ends against them.
				ReadSparxPartImpls(pp,e);
				ReadSparxImplPorts(pp,e,bd,id);
				ReadSparxConnections(pp,e);
			}
		}
		// Subpackages are handled after this package's own elements, depth first.
		for(Package pkg:p.GetPackages()){
			ReadSparxImpls(pkg);
		}
	}
	
	/**
	 * Builds the declared port types of a type from its flowPorts, reading direction and
	 * conjugation from tagged values; layout comes from the package block diagram.
	 */
	private void ReadSparxPortTypes(PivotType ct, Element c, Package p){
		// Sparx port setup for each component
		
		Diagram bd = GetBlockDiagram(p);
		
		
		for(Element e:c.GetEmbeddedElements()){
			if(e.GetType().equals("Port")&&e.GetStereotype().equals("flowPort")){
				PivotPortType port = new PivotPortType();
				port.name = e.GetName();
				port.parent = ct;
				port.feature = GetAadlFeature(e);
				port.properties = GetProperties(e);
				// Port attribute setup
				for(TaggedValue tv:e.GetTaggedValues()){
					// Tags are matched by exact name and trimmed; if a tag appears twice the last
					// value wins.
					String tagname = tv.GetName();
					String tagvalue = tv.GetValue();
					
					
					if(tagname.equals("direction")) port.direction = tagvalue.trim();
					if(tagname.equals("isConjugated")) port.isConjugated = tagvalue.trim();
				}				
				
				// A missing direction is only logged; the port type is still added.
				if(port.direction == null){
					log.error("Port "+port.parent.name+"::"+port.name+" has null direction");
				}
				
				// A zero property type means the port is untyped. Otherwise the type is found by
				// name, so data/bus types must already be in typeTable.
				if(e.GetPropertyType() != 0){
					port.type = typeTable.get(repository.GetElementByID(e.GetPropertyType()).GetName());
					if(port.type == null)
						log.warn("Port "+port.name+"::"+port.parent.name+" not assigned a type");
				}
				
				log.info("Created Pivot Port Type "+(port.GetRelativePath()));
				
				DiagramObject bdo = GetDiagramObjectByElement(e,bd);

				if(bdo != null){
					layout.saveTypePortLayout(port,new BoxGeometry(bdo.GetLeft(),bdo.GetRight(),bdo.GetTop(),bdo.GetBottom()).toString());
					layout.saveTypePortStyle(port, bdo.GetStyle());
				}
				ct.ports.add(port);
			}
		}
	}
	
	// Pivot component setup for each Sparx package
	private void ReadSparxTypes(Package p){
		
		Diagram bd = GetBlockDiagram(p);
		
		// Relies on ReadSparxPackages having filled pkgTable for every package name.
		PivotPackage pp = pkgTable.get(p.GetName());
		for(Element c:p.GetElements()){
			if(IsAadlDataOrBus(c)) continue;
			
			// Elements that generalize something are implementations and are handled by
			// ReadSparxImpls instead.
			if(Implements(c)!=null) continue;
			
			PivotType ct = new PivotType();
			ct.name = c.GetName();
			ct.pkg = pp;
			ct.category = GetAadlCategory(c);
			ct.ports = new LinkedList<PivotPortType>();
			ct.impls = new LinkedList<PivotPart>();
			ct.properties = GetProperties(c);
			ct.contract = GetConstraints(c,"CONTRACT");
			pp.types.add(ct);	
			// A type with an already used name silently replaces the earlier table entry, although
			// both stay in their packages' type lists.
			typeTable.put(ct.name,ct);
			
			log.info("Created Pivot Type "+(ct.GetRelativePath()));
			
			DiagramObject bdo = GetDiagramObjectByElement(c,bd);
			if(bdo != null){
				layout.saveTypeLayout(ct,new BoxGeometry(bdo.GetLeft(),bdo.GetRight(),bdo.GetTop(),bdo.GetBottom()).toString());
			}
				
			ReadSparxPortTypes(ct,c,p);
		}
		for(Package pkg:p.GetPackages()){
			ReadSparxTypes(pkg);
		}
	}
	
	/**
	 * Only Parts with the exact stereotype "property" are read. They go into the data
	 * implementation's parts list but not into partTable, and get no ports.
	 */
	private void ReadSparxDataPartImpls(Element c, PivotPart ppart){
		Diagram d = GetInternalBlockDiagram(c);
		
		for(Element p:c.GetEmbeddedElements()){
			if(p.GetType().equals("Part")&&p.GetStereotype().equals("property")){
				PivotPart pp = new PivotPart();
				pp.name = p.GetName();
				pp.parent = ppart;
				pp.type = typeTable.get(repository.GetElementByID(p.GetPropertyType()).GetName());
				if(pp.type==null){
					log.warn("Type not found for data part "+nullSafe(pp.name)+"::"+nullSafe(pp.parent.name)+":"+nullSafe(pp.parent.type.name));
					continue;
				}
				pp.properties = GetProperties(p);
				pp.facts = GetConstraints(p,"FACTS");
				// pp.parent is ppart, so this appends to the data implementation's own parts list.
				pp.parent.parts.add(pp);
				
				log.info("Created Pivot Data Part "+pp.GetRelativePath());
				
				DiagramObject cdo = GetDiagramObjectByElement(p,d);
				if(cdo != null)
					layout.savePartLayout(pp,new BoxGeometry(cdo.GetLeft(),cdo.GetRight(),cdo.GetTop(),cdo.GetBottom()).toString());
			}
		}
	}
	
	/**
	 * Mirrors ReadSparxImpls for data and bus elements but reads no ports or connections and
	 * registers nothing in partTable.
	 */
	private void ReadSparxDataImpls(Package p){
		//Set up component implementations in each package
		Diagram bd = GetBlockDiagram(p);
		for(Element e:p.GetElements()){
			if(IsAadlDataOrBus(e)){
				
				Element t = Implements(e);
				if(t==null&&HasParts(e)) t = e;//Anonymous component implementation!
				
				if(t!=null){//If the part implements a component in this package...
					PivotPart pp = new PivotPart();
					pp.name = e.GetName();
					// At this stage typeTable holds only data/bus types, so a data implementation
					// generalizing any other type is skipped with a warning.
					pp.type = typeTable.get(t.GetName());
					if(pp.type==null){
						log.warn("No type found for data part "+e.GetName());
						continue;
					}
					pp.pkg = pp.type.pkg;
					pp.parts = new LinkedList<PivotPart>();
					pp.ports = new LinkedList<PivotPort>();
					pp.connections = new LinkedList<PivotConnection>();
					pp.properties = GetProperties(e);
									
					//Add the pivot part into the part list of the pivot component 
					pp.facts=GetConstraints(e,"FACTS");
					pp.type.impls.add(pp);
					pp.type.pkg.parts.add(pp);
					pp.name = e.GetName();
					pp.type = typeTable.get(t.GetName());
					if(pp.type==null){
						log.warn("No type found for part "+e.GetName());
						continue;
					}
					
					log.info("Created Pivot Data/Bus Part "+pp.GetRelativePath());
					
					DiagramObject cdo = GetDiagramObjectByElement(e,bd);
					if(cdo != null){
						layout.saveTypeImplLayout(pp,new BoxGeometry(cdo.GetLeft(),cdo.GetRight(),cdo.GetTop(),cdo.GetBottom()).toString());
					}
					
					Diagram d = GetInternalBlockDiagram(e);
					DiagramObject ido = GetDiagramObjectByElement(e,d);
					if(ido != null){
						layout.saveImplLayout(pp,new BoxGeometry(ido.GetLeft(),ido.GetRight(),ido.GetTop(),ido.GetBottom()).toString());
					}
					
					ReadSparxDataPartImpls(e, pp);
				}
			}
		}
		for(Package pkg:p.GetPackages()){
			ReadSparxDataImpls(pkg);
		}
	}
	
	/**
	 * Every data/bus element that generalizes nothing becomes a type without ports; an element
	 * with parts also becomes its own implementation in ReadSparxDataImpls.
	 */
	private void ReadSparxDataTypes(Package p){
		PivotPackage pp = pkgTable.get(p.GetName());
		
		Diagram bd = GetBlockDiagram(p);
		
		for(Element c:p.GetElements()){
			// Data/bus elements that generalize something are left for ReadSparxDataImpls.
			if(IsAadlDataOrBus(c) && Implements(c)==null){
				PivotType ct = new PivotType();
				ct.name = c.GetName();
				ct.pkg = pp;
				ct.category = GetAadlCategory(c);
				ct.impls = new LinkedList<PivotPart>();
				ct.ports = new LinkedList<PivotPortType>();
				ct.properties = GetProperties(c);
				ct.contract = GetConstraints(c,"CONTRACT");
				pp.types.add(ct);
				typeTable.put(ct.name,ct);
				
				log.info("Created Pivot Data/Bus Type "+ct.GetRelativePath());
				
				DiagramObject cdo = GetDiagramObjectByElement(c,bd);
				if(cdo != null){
					layout.saveTypeLayout(ct,new BoxGeometry(cdo.GetLeft(),cdo.GetRight(),cdo.GetTop(),cdo.GetBottom()).toString());
				}
				
			}
		}
		for(Package pkg:p.GetPackages()) 
			ReadSparxDataTypes(pkg);
	}
		
	// Build the pivot package tree for a sparx package and its subpackages
	private PivotPackage ReadSparxPackages(PivotPackage pp, Package p)
	{
		// Builds the tree depth first, registering each package in pkgTable by name before its
		// children.
		PivotPackage pkg = new PivotPackage();
		pkg.name = p.GetName();
		pkg.parent = pp;
		pkg.children = new LinkedList<PivotPackage>();
		pkg.parts = new LinkedList<PivotPart>();
		pkg.types = new LinkedList<PivotType>();
		pkgTable.put(pkg.name,pkg);
		
		log.info("Created Pivot Package "+pkg.GetRelativePath());
		
		for(Package cp:p.GetPackages()){
			pkg.children.add(ReadSparxPackages(pkg,cp));
		}
		return pkg;
	}
	
	/**
	 * Returns the root packages; all types, implementations and connections are reachable from
	 * them through the lists filled by the later passes.
	 */
	public LinkedList<PivotPackage> Read()
	{
		// Set up pivot package table
		LinkedList<PivotPackage> pkgs = new LinkedList<PivotPackage>();
		log.status("Reading Packages");
		for(Package p : repository.GetModels()){
			pkgs.add(ReadSparxPackages(null,p));
		}
		// Set up pivot component table
		log.status("Reading Data Types");
		// Data/bus types come first so that flowPort types and data implementations can resolve
		// them by name.
		for(Package p : repository.GetModels()){ ReadSparxDataTypes(p);}
		log.status("Reading Data Implementations");
		for(Package p : repository.GetModels()){ ReadSparxDataImpls(p);}
		
		log.status("Reading System Types");
		for(Package p : repository.GetModels()){ ReadSparxTypes(p);}
		log.status("Reading System Implementations");
		// Runs last because implementations look up types from every package and ports registered
		// by earlier steps.
		for(Package p : repository.GetModels()){ ReadSparxImpls(p);}
		
		// Passes the repository's directory and its file name without extension to Layout, which
		// writes all layout gathered during the passes.
		layout.WriteLayoutFile(TranslatorUtils.getDirectory(repositoryFile),TranslatorUtils.removeExtension(TranslatorUtils.getFileName(repositoryFile)),log);
		return pkgs;
	}
}
