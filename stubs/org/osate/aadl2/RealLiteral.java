// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

public class RealLiteral implements PropertyExpression
{
    private final double value;

    public RealLiteral(double value) { this.value = value; }

    public double getValue() { return value; }
}
