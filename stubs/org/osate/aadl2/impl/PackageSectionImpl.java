// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.osate.aadl2.Classifier;
import org.osate.aadl2.NamedElement;
import org.osate.aadl2.PackageSection;

public class PackageSectionImpl extends NamedElementImpl implements PackageSection
{
    private final List<NamedElement> members = new ArrayList<>();

    public PackageSectionImpl(String packageName) { this.name = packageName; }

    public List<NamedElement> getOwnedMembers() { return members; }

    /** Makes the kind the EClass names (e.g. "SystemType"), in this section's package. */
    public Classifier createOwnedClassifier(EClass eclass)
    {
        // Only these eighteen kinds can be made, chosen by the EClass's name alone; any other
        // name, such as ThreadGroupType, throws IllegalArgumentException, whereas OSATE's
        // generated method creates whatever classifier EClass it is given.
        Kinds.ClassifierImpl classifier = switch (eclass.getName()) {
            case "AbstractType" -> new Kinds.AbstractTypeImpl();
            case "AbstractImplementation" -> new Kinds.AbstractImplementationImpl();
            case "SystemType" -> new Kinds.SystemTypeImpl();
            case "SystemImplementation" -> new Kinds.SystemImplementationImpl();
            case "DataType" -> new Kinds.DataTypeImpl();
            case "DataImplementation" -> new Kinds.DataImplementationImpl();
            case "ProcessorType" -> new Kinds.ProcessorTypeImpl();
            case "ProcessorImplementation" -> new Kinds.ProcessorImplementationImpl();
            case "ProcessType" -> new Kinds.ProcessTypeImpl();
            case "ProcessImplementation" -> new Kinds.ProcessImplementationImpl();
            case "ThreadType" -> new Kinds.ThreadTypeImpl();
            case "ThreadImplementation" -> new Kinds.ThreadImplementationImpl();
            case "MemoryType" -> new Kinds.MemoryTypeImpl();
            case "MemoryImplementation" -> new Kinds.MemoryImplementationImpl();
            case "BusType" -> new Kinds.BusTypeImpl();
            case "BusImplementation" -> new Kinds.BusImplementationImpl();
            case "DeviceType" -> new Kinds.DeviceTypeImpl();
            case "DeviceImplementation" -> new Kinds.DeviceImplementationImpl();
            default -> throw new IllegalArgumentException("No classifier kind " + eclass.getName());
        };
        classifier.namespace = name;
        return own(classifier, members);
    }
}
