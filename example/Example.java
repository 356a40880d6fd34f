// Example: plays the hosts' part (Enterprise Architect and OSATE, through the stand-ins in stubs/)
// and runs the project's jobs on a small model. It holds no logic of the project's.
import com.galtebex.atc.meta.Logger;
import com.galtebex.atc.meta.Utils;
import com.galtebex.atc.meta.lute.AADLVal;
import com.galtebex.atc.meta.modelcheck.KindGenerator;
import com.galtebex.atc.meta.sysml2aadl.*;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.osate.aadl2.*;
import org.osate.aadl2.impl.ConnectedElementImpl;
import org.osate.aadl2.impl.PackageSectionImpl;
import org.osate.aadl2.impl.PropertyAssociationImpl;
import org.osate.aadl2.instance.InstanceObject;
import org.osate.aadl2.instance.impl.InstanceObjectImpl;
import org.sparx.Connector;
import org.sparx.Constraint;
import org.sparx.Diagram;
import org.sparx.DiagramLink;
import org.sparx.DiagramObject;
import org.sparx.Element;
import org.sparx.Repository;

/**
 * Builds a small SysML repository and a small AADL implementation in memory, then runs the jobs in
 * order. It reads the SysML model into pivot packages, writes those packages to an empty
 * repository, reads that repository back, and generates a Lustre program for Kind. It ends by
 * comparing AADLVal wrappers.
 */
public class Example
{
    public static void main(String[] args) {
        // The first argument is the repository path. Without one, a file dialog asks for it, and a
        // null answer ends the run before any model is built.
        String file = args.length > 0 ? args[0] : TranslatorUtils.promptRepositoryFile(new Shell());
        if (file == null) {
            return;
        }
        // Resolving the absolute path first means a bare file name such as "plant.eap" still has a
        // parent folder to create. Only the directories are made here, not the file.
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        // One logger is shared by every reader, writer and generator below, so all their messages
        // reach standard output in call order.
        Logger log = new Logger();

        // The reader gets the repository that drawSysmlModel builds in memory; the chosen path is
        // passed alongside it.
        List<PivotPackage> packages = new Sparx2Pivot(drawSysmlModel(), file, log).Read();
        System.out.println("== Pivot packages read from " + file);
        printPackages(packages, "");

        // The empty repository receives the packages just read, and a second reader reads it
        // again. Printing both listings with the same routine lets them be compared line by line.
        Repository copy = new Repository();
        new Pivot2Sparx(copy, file, log).Write(packages);
        System.out.println("== The same packages written to a new repository and read back");
        printPackages(new Sparx2Pivot(copy, file, log).Read(), "");

        // The generator receives the Top.impl implementation built below. The name map is printed
        // only after generate() has returned.
        KindGenerator kind = new KindGenerator(buildAadlModel(), log);
        System.out.println("== Lustre program for Kind");
        System.out.println(kind.generate());
        System.out.println("== Original names: " + kind.getOriginalNameMap());

        // Builds the instance tree top, sensor, reading. The first wrapper holds the reading
        // object and the second holds sensor. The last comparison pairs a wrapper with a new
        // wrapper around the same object that getAADL returns.
        InstanceObject root = new InstanceObjectImpl("top", null);
        InstanceObject sensor = new InstanceObjectImpl("sensor", root);
        AADLVal port = new AADLVal(new InstanceObjectImpl("reading", sensor));
        AADLVal component = new AADLVal(sensor);
        System.out.println("== AADLVal " + port + " and " + component + ": equal " + port.equals(component)
                + "; " + port + " and a new AADLVal of the same object: equal " + port.equals(new AADLVal(port.getAADL())));
    }

    /** A SysML model as a user draws it in Enterprise Architect. */
    private static Repository drawSysmlModel() {
        // The model has one package "Plant" holding a "Logical" block diagram, four blocks, and
        // then the PlantImpl block with its own internal diagram.
        Repository repository = new Repository();
        org.sparx.Package pkg = repository.GetModels().AddNew("Plant", "");
        Diagram bd = pkg.GetDiagrams().AddNew("Plant", "Logical");
        // Each block's stereotype list is "block" plus its AADL category stereotype. Lefts 140
        // apart keep the 100-wide shapes apart: 10 gives l=10;r=110 and 150 gives l=150;r=250.
        Element reading = block(pkg, bd, "Reading", "block," + PivotCategory.DATA.stereotype(), 10);
        Element sensor = block(pkg, bd, "Sensor", "block," + PivotCategory.DEVICE.stereotype(), 150);
        Element controller = block(pkg, bd, "Controller", "block," + PivotCategory.SYSTEM.stereotype(), 290);
        Element plant = block(pkg, bd, "Plant", "block," + PivotCategory.SYSTEM.stereotype(), 430);
        // Both value ports are typed by the Reading block, in opposite directions; the command
        // ports have no type.
        flowPort(sensor, bd, "value", "out", reading, 150);
        flowPort(controller, bd, "value", "in", reading, 290);
        flowPort(controller, bd, "command", "out", null, 290);
        flowPort(plant, bd, "command", "out", null, 430);
        // The sensor carries an AADL::Period tagged value. The controller's contract is an
        // "Invariant" constraint named CONTRACT whose notes hold the PSL text.
        sensor.GetTaggedValues().AddNew("AADL::Period", "10 ms");
        Constraint contract = controller.GetConstraints().AddNew("CONTRACT", "Invariant");
        contract.SetNotes("guarantee command = value;");

        // The PlantImpl block is tied to Plant by a Generalization connector named "Implements".
        // The null diagram means no link is drawn for it.
        Element impl = block(pkg, bd, "PlantImpl", "block," + PivotCategory.SYSTEM.stereotype(), 570);
        connect("Implements", "Generalization", impl, plant, null);
        // The internal diagram belongs to PlantImpl, and PlantImpl itself is placed on it with
        // l=10;r=510.
        Diagram ibd = impl.GetDiagrams().AddNew("PlantImpl", "CompositeStructure");
        place(ibd, impl, 10, 500, "");
        Element command = flowPort(impl, ibd, "command", "out", null, 495);
        Element sensorPart = part(impl, ibd, "sensor", sensor, 60, "value");
        Element controllerPart = part(impl, ibd, "controller", controller, 260, "value", "command");
        // Each part's ports are looked up by name among its embedded elements. The "reading"
        // connector's tagged value sets AADL::Timing to "delayed".
        connect("reading", "Connector", sensorPart.GetElements().GetByName("value"),
                controllerPart.GetElements().GetByName("value"), ibd).GetTaggedValues().AddNew("AADL::Timing", "delayed");
        // "output" joins the controller part's command port to PlantImpl's own command port. It is
        // drawn on the internal diagram and has no timing value.
        connect("output", "Connector", controllerPart.GetElements().GetByName("command"), command, ibd);
        return repository;
    }

    private static Element block(org.sparx.Package pkg, Diagram bd, String name, String stereotypes, int left) {
        // SetStereotypeEx receives a comma-separated list, so a block can carry "block" and a
        // category stereotype together.
        Element e = pkg.GetElements().AddNew(name, "Class");
        e.SetStereotypeEx(stereotypes);
        place(bd, e, left, 100, "");
        return e;
    }

    private static Element flowPort(Element owner, Diagram d, String name, String direction, Element type, int left) {
        // A flow port is an embedded "Port" element stereotyped with both "flowPort" and the PORT
        // stereotype. Its direction and conjugation are kept as tagged values.
        Element port = owner.GetEmbeddedElements().AddNew(name, "Port");
        port.SetStereotypeEx("flowPort," + PivotFeature.PORT.stereotype());
        port.GetTaggedValues().AddNew("direction", direction);
        port.GetTaggedValues().AddNew("isConjugated", "false");
        // The type is optional and is linked by element ID, so the type element must already
        // exist.
        if (type != null) {
            port.SetPropertyType(type.GetElementID());
        }
        // The port is drawn 10 wide at left+95, across the owner's right edge at left+100. For a
        // left of 150 that gives l=245;r=255, and for 495 it gives l=590;r=600.
        place(d, port, left + 95, 10, "LBL=CX=40:CY=14;");
        return port;
    }

    private static Element part(Element impl, Diagram ibd, String name, Element type, int left, String... ports) {
        // A part is an embedded "Part" element stereotyped "property" and typed by its block's
        // element ID.
        Element part = impl.GetEmbeddedElements().AddNew(name, "Part");
        part.SetStereotypeEx("property");
        part.SetPropertyType(type.GetElementID());
        place(ibd, part, left, 100, "");
        // Each named port is added to the part with an empty direction string and no type, at the
        // part's own left.
        for (String port : ports) {
            flowPort(part, ibd, port, "", null, left);
        }
        return part;
    }

    private static void place(Diagram d, Element e, int left, int width, String style) {
        // The geometry string fixes top 20 and bottom 80, with right = left + width. For example,
        // left 290 and width 100 give "l=290;r=390;t=20;b=80;".
        DiagramObject o = d.GetDiagramObjects().AddNew("l=" + left + ";r=" + (left + width) + ";t=20;b=80;", "");
        // The shape shows the element whose ID it holds.
        o.SetElementID(e.GetElementID());
        o.SetStyle(style);
    }

    private static Connector connect(String name, String type, Element client, Element supplier, Diagram d) {
        // The connector is added to the client's collection, and both end IDs are set explicitly.
        // A non-null diagram gets one link with zero start and end points.
        Connector c = client.GetConnectors().AddNew(name, type);
        c.SetClientID(client.GetElementID());
        c.SetSupplierID(supplier.GetElementID());
        if (d != null) {
            DiagramLink link = d.GetDiagramLinks().AddNew("", "Link");
            link.SetConnectorID(c.GetConnectorID());
            link.SetGeometry("SX=0;SY=0;EX=0;EY=0;");
        }
        return c;
    }

    /**
     * Prints types with their ports, then implementations (the package's parts) with their parts
     * and connections. It then recurses into child packages, adding two spaces of indent per
     * level. A contract is shown only when its text is not empty.
     */
    private static void printPackages(List<PivotPackage> packages, String indent) {
        for (PivotPackage p : packages) {
            System.out.println(indent + "package " + p.GetPath());
            for (PivotType t : p.types) {
                System.out.println(indent + "  type " + t.name + " " + t.category + " " + t.properties
                        + (t.contract.isEmpty() ? "" : " contract: " + t.contract));
                for (PivotPortType pt : t.ports) {
                    System.out.println(indent + "    port " + pt.name + " " + pt.direction + (pt.type == null ? "" : " : " + pt.type.name));
                }
            }
            for (PivotPart impl : p.parts) {
                System.out.println(indent + "  implementation " + impl.name + " of " + impl.type.name);
                for (PivotPart part : impl.parts) {
                    System.out.println(indent + "    part " + part.name + " : " + part.type.name);
                }
                for (PivotConnection c : impl.connections) {
                    System.out.println(indent + "    connection " + c.name + ": " + c.source.GetRelativePath()
                            + " -> " + c.dest.GetRelativePath() + " " + c.properties);
                }
            }
            printPackages(p.children, indent + "  ");
        }
    }

    /** A small AADL model as a user writes it in OSATE, built through TranslatorUtils. */
    private static ComponentImplementation buildAadlModel() {
        // All classifiers belong to one package section "Plant". Integer and Boolean are data
        // types that are created unnamed and then renamed.
        PackageSection section = new PackageSectionImpl("Plant");
        DataClassifier integer = (DataClassifier) TranslatorUtils.createOwnedType(section, PivotCategory.DATA);
        integer.setName("Integer");
        DataClassifier bool = (DataClassifier) TranslatorUtils.createOwnedType(section, PivotCategory.DATA);
        bool.setName("Boolean");

        // Top is the system whose ports the root connections c2 and c3 use. Its contract and each
        // one below are attached as string values of Utils.CONTRACT.
        ComponentType top = TranslatorUtils.createOwnedType(section, PivotCategory.SYSTEM);
        top.setName("Top");
        DataPort setpoint = port(top, "setpoint", integer);
        DataPort alarm = port(top, "alarm", bool);
        property(top, Utils.CONTRACT, "assume setpoint >= 0; guarantee alarm => setpoint > 0;");

        ComponentType sensorType = TranslatorUtils.createOwnedType(section, PivotCategory.DEVICE);
        sensorType.setName("Sensor");
        DataPort sensed = port(sensorType, "level", integer);
        property(sensorType, Utils.CONTRACT, "guarantee level >= 0;");

        ComponentType monitorType = TranslatorUtils.createOwnedType(section, PivotCategory.SYSTEM);
        monitorType.setName("Monitor");
        DataPort input = port(monitorType, "level", integer);
        DataPort limit = port(monitorType, "limit", integer);
        DataPort output = port(monitorType, "alarm", bool);
        property(monitorType, Utils.CONTRACT, "assume level >= 0; guarantee alarm = (level > limit);");

        // The implementation is named "Top.impl" and bound to Top. It carries a FACTS text and two
        // subcomponents, a sensor device and a monitor system.
        ComponentImplementation impl = TranslatorUtils.createOwnedImplementation(section, PivotCategory.SYSTEM);
        impl.setName("Top.impl");
        impl.setType(top);
        property(impl, Utils.FACTS, "monitor.limit = setpoint;");
        Subcomponent sensor = subcomponent(impl, "sensor", PivotCategory.DEVICE, sensorType);
        Subcomponent monitor = subcomponent(impl, "monitor", PivotCategory.SYSTEM, monitorType);
        // c1 joins sensor.level to monitor.level with delayed timing. c2 has a null source
        // context, meaning Top's own setpoint port, and goes to monitor.limit with immediate
        // timing. c3 runs from monitor.alarm to Top's alarm with no timing association.
        connection(impl, "c1", sensor, sensed, monitor, input, "delayed");
        connection(impl, "c2", null, setpoint, monitor, limit, "immediate");
        connection(impl, "c3", monitor, output, null, alarm, null);
        return impl;
    }

    private static DataPort port(ComponentType type, String name, DataClassifier data) {
        DataPort port = TranslatorUtils.createOwnedDataPort(type);
        port.setName(name);
        port.setDataFeatureClassifier(data);
        return port;
    }

    private static Subcomponent subcomponent(ComponentImplementation impl, String name, PivotCategory category, ComponentType type) {
        Subcomponent sub = TranslatorUtils.createOwnedSubcomponent(impl, category);
        sub.setName(name);
        // The type is set through TranslatorUtils rather than on the subcomponent directly.
        TranslatorUtils.setSubcomponentType(sub, type);
        return sub;
    }

    private static void connection(ComponentImplementation impl, String name, Subcomponent srcContext, DataPort src,
            Subcomponent dstContext, DataPort dst, String timing) {
        PortConnection c = impl.createOwnedPortConnection();
        c.setName(name);
        // Each end pairs a context subcomponent with a port; a null context marks a port of the
        // implementation's own type.
        c.setSource(new ConnectedElementImpl(srcContext, src));
        c.setDestination(new ConnectedElementImpl(dstContext, dst));
        // Timing is stored as an enumeration literal under Communication_Properties::Timing; with
        // a null timing, no association is added.
        if (timing != null) {
            c.getOwnedPropertyAssociations().add(new PropertyAssociationImpl(Utils.COMMUNICATION_TIMING, new EnumerationLiteral(timing)));
        }
    }

    private static void property(NamedElement element, Property property, String text) {
        // Text properties are stored as string literals in the element's own property
        // associations.
        element.getOwnedPropertyAssociations().add(new PropertyAssociationImpl(property, new StringLiteral(text)));
    }
}
