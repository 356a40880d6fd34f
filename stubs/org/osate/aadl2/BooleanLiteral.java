// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

public class BooleanLiteral implements PropertyExpression
{
    private final boolean value;

    public BooleanLiteral(boolean value) { this.value = value; }

    public boolean getValue() { return value; }
}
