// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

import org.osate.aadl2.impl.NamedElementImpl;

public class EnumerationLiteral extends NamedElementImpl implements PropertyExpression
{
    public EnumerationLiteral(String name) { this.name = name; }
}
