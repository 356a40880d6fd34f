// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2.impl;

import org.osate.aadl2.Property;
import org.osate.aadl2.PropertyExpression;

public class PropertyImpl extends NamedElementImpl implements Property
{
    private final PropertyExpression defaultValue;

    public PropertyImpl(String propertySet, String name, PropertyExpression defaultValue)
    {
        this.namespace = propertySet;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public PropertyExpression getDefaultValue() { return defaultValue; }
}
