// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

public interface Aadl2Factory
{
    Aadl2Factory eINSTANCE = new org.osate.aadl2.impl.Aadl2FactoryImpl();

    Aadl2Package getAadl2Package();
}
