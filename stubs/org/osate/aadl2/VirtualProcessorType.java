// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

public interface VirtualProcessorType extends ComponentType
{
    DataPort createOwnedDataPort();
}
