// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

public interface DeviceImplementation extends ComponentImplementation, DeviceClassifier
{
    DataSubcomponent createOwnedDataSubcomponent();
    BusSubcomponent createOwnedBusSubcomponent();
}
