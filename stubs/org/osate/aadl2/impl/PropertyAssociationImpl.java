// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2.impl;

import org.osate.aadl2.Element;
import org.osate.aadl2.Property;
import org.osate.aadl2.PropertyAssociation;
import org.osate.aadl2.PropertyExpression;

public class PropertyAssociationImpl implements PropertyAssociation
{
    private final Property property;
    private final PropertyExpression value;

    public PropertyAssociationImpl(Property property, PropertyExpression value)
    {
        this.property = property;
        this.value = value;
    }

    /**
     * Always null in this stub; in OSATE this is the element that holds the association.
     */
    public Element getOwner() { return null; }

    public Property getProperty() { return property; }

    public PropertyExpression getValue() { return value; }
}
