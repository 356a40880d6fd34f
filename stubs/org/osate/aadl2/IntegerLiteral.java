// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

public class IntegerLiteral implements PropertyExpression
{
    private final long value;

    public IntegerLiteral(long value) { this.value = value; }

    public long getValue() { return value; }
}
