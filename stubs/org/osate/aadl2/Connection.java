// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

public interface Connection extends NamedElement
{
    ConnectedElement getSource();
    ConnectedElement getDestination();
    void setSource(ConnectedElement source);
    void setDestination(ConnectedElement destination);
}
