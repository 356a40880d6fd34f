// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

public interface ProcessorType extends ComponentType, ProcessorClassifier
{
    DataPort createOwnedDataPort();
    BusAccess createOwnedBusAccess();
}
