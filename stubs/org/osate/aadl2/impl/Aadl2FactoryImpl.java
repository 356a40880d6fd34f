// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2.impl;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcoreFactory;
import org.osate.aadl2.Aadl2Factory;
import org.osate.aadl2.Aadl2Package;

/** Factory and package in one: one EClass per classifier kind, named after the kind's interface. */
public class Aadl2FactoryImpl implements Aadl2Factory, Aadl2Package
{
    private final Map<String, EClass> eclasses = new HashMap<>();

    public Aadl2Package getAadl2Package() { return this; }

    private EClass eclass(String name)
    {
        // Each EClass made here carries only its name, with no features or supertypes, and belongs
        // to no EPackage, unlike the EClasses of the generated AADL package; getAadl2Package
        // returns this same factory rather than a separate package.
        return eclasses.computeIfAbsent(name, n -> {
            EClass eclass = EcoreFactory.eINSTANCE.createEClass();
            eclass.setName(n);
            return eclass;
        });
    }

    public EClass getAbstractType() { return eclass("AbstractType"); }
    public EClass getAbstractImplementation() { return eclass("AbstractImplementation"); }
    public EClass getSystemType() { return eclass("SystemType"); }
    public EClass getSystemImplementation() { return eclass("SystemImplementation"); }
    public EClass getDataType() { return eclass("DataType"); }
    public EClass getDataImplementation() { return eclass("DataImplementation"); }
    public EClass getProcessorType() { return eclass("ProcessorType"); }
    public EClass getProcessorImplementation() { return eclass("ProcessorImplementation"); }
    public EClass getProcessType() { return eclass("ProcessType"); }
    public EClass getProcessImplementation() { return eclass("ProcessImplementation"); }
    public EClass getThreadType() { return eclass("ThreadType"); }
    public EClass getThreadImplementation() { return eclass("ThreadImplementation"); }
    public EClass getMemoryType() { return eclass("MemoryType"); }
    public EClass getMemoryImplementation() { return eclass("MemoryImplementation"); }
    public EClass getBusType() { return eclass("BusType"); }
    public EClass getBusImplementation() { return eclass("BusImplementation"); }
    public EClass getDeviceType() { return eclass("DeviceType"); }
    public EClass getDeviceImplementation() { return eclass("DeviceImplementation"); }
}
