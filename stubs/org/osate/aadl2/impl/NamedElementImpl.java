// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2.impl;

import java.util.ArrayList;
import java.util.List;

import org.osate.aadl2.Element;
import org.osate.aadl2.NamedElement;
import org.osate.aadl2.PropertyAssociation;

/** Shared base: name, owner, the namespace that prefixes the qualified name, property associations. */
public class NamedElementImpl implements NamedElement
{
    protected String name;
    protected Element owner;
    protected String namespace;
    private final List<PropertyAssociation> associations = new ArrayList<>();

    public Element getOwner() { return owner; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getQualifiedName() { return namespace == null ? name : namespace + "::" + name; }

    public List<PropertyAssociation> getOwnedPropertyAssociations() { return associations; }

    /** Makes this element the child's owner and adds the child to the list. */
    protected <T extends NamedElementImpl> T own(T child, List<? super T> list)
    {
        child.owner = this;
        list.add(child);
        return child;
    }
}
