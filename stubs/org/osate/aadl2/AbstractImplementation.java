// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

public interface AbstractImplementation extends ComponentImplementation
{
    SystemSubcomponent createOwnedSystemSubcomponent();
    DataSubcomponent createOwnedDataSubcomponent();
    ProcessorSubcomponent createOwnedProcessorSubcomponent();
    ProcessSubcomponent createOwnedProcessSubcomponent();
    ThreadSubcomponent createOwnedThreadSubcomponent();
    MemorySubcomponent createOwnedMemorySubcomponent();
    BusSubcomponent createOwnedBusSubcomponent();
    DeviceSubcomponent createOwnedDeviceSubcomponent();
}
