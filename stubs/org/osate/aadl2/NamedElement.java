// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

import java.util.List;

public interface NamedElement extends Element
{
    String getName();
    void setName(String name);
    String getQualifiedName();
    List<PropertyAssociation> getOwnedPropertyAssociations();
}
