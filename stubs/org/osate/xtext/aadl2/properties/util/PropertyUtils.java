// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.xtext.aadl2.properties.util;

import org.osate.aadl2.EnumerationLiteral;
import org.osate.aadl2.NamedElement;
import org.osate.aadl2.Property;
import org.osate.aadl2.PropertyAssociation;
import org.osate.aadl2.PropertyExpression;
import org.osate.aadl2.StringLiteral;

/** Reads the element's own association of the property with that qualified name (ignoring case). */
public class PropertyUtils
{
    public static String getStringValue(NamedElement element, Property property)
    {
        PropertyExpression value = getSimplePropertyValue(element, property);
        return value instanceof StringLiteral literal ? literal.getValue() : null;
    }

    /** Falls back to the property's default. */
    public static EnumerationLiteral getEnumLiteral(NamedElement element, Property property)
    {
        PropertyExpression value = getSimplePropertyValue(element, property);
        return (EnumerationLiteral) (value != null ? value : property.getDefaultValue());
    }

    public static PropertyExpression getSimplePropertyValue(NamedElement element, Property property)
    {
        for (PropertyAssociation association : element.getOwnedPropertyAssociations()) {
            if (association.getProperty().getQualifiedName().equalsIgnoreCase(property.getQualifiedName())) {
                return association.getValue();
            }
        }
        return null;
    }
}
