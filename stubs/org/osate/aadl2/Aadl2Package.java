// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

import org.eclipse.emf.ecore.EClass;

/**
 * Declares only these EClass getters, unlike OSATE's Aadl2Package, which also extends EMF's
 * EPackage.
 */
public interface Aadl2Package
{
    EClass getAbstractType();
    EClass getAbstractImplementation();
    EClass getSystemType();
    EClass getSystemImplementation();
    EClass getDataType();
    EClass getDataImplementation();
    EClass getProcessorType();
    EClass getProcessorImplementation();
    EClass getProcessType();
    EClass getProcessImplementation();
    EClass getThreadType();
    EClass getThreadImplementation();
    EClass getMemoryType();
    EClass getMemoryImplementation();
    EClass getBusType();
    EClass getBusImplementation();
    EClass getDeviceType();
    EClass getDeviceImplementation();
}
