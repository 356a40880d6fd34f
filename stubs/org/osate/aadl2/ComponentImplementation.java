// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

import java.util.List;

public interface ComponentImplementation extends ComponentClassifier
{
    ComponentType getType();
    void setType(ComponentType type);
    List<Subcomponent> getOwnedSubcomponents();
    List<PortConnection> getOwnedPortConnections();
    List<Connection> getOwnedConnections();
    PortConnection createOwnedPortConnection();
}
