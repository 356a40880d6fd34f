// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

public class StringLiteral implements PropertyExpression
{
    private final String value;

    public StringLiteral(String value) { this.value = value; }

    public String getValue() { return value; }
}
