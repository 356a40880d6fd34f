// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

public interface SystemImplementation extends ComponentImplementation, SystemClassifier
{
    SystemSubcomponent createOwnedSystemSubcomponent();
    DataSubcomponent createOwnedDataSubcomponent();
    ProcessorSubcomponent createOwnedProcessorSubcomponent();
    ProcessSubcomponent createOwnedProcessSubcomponent();
    MemorySubcomponent createOwnedMemorySubcomponent();
    BusSubcomponent createOwnedBusSubcomponent();
    DeviceSubcomponent createOwnedDeviceSubcomponent();
}
