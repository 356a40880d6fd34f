/*
 * Holds a real literal as a BigDecimal and prints it in Lustre form. getType gives a fresh
 * RealType on each call, which still equals any other RealType because Type compares by class.
 */
package com.galtebex.atc.meta.modelcheck.syntax;

import java.math.BigDecimal;
import java.util.function.UnaryOperator;

public class RealExpr extends Expr
{
    private final BigDecimal value;
    
    public RealExpr(BigDecimal value)
    {
        this.value = value;
    }
    
    @Override
    public Type getType() {
        return new RealType();
    }
    
    @Override
    public Expr accept(UnaryOperator<Expr> visitor) {
        return visitor.apply(this);
    }
    
    /** Lustre's real literals need a decimal point and no exponent, for example "0.0". */
    @Override
    public String toString() {
        // toPlainString never uses an exponent, so 1E+2 prints as "100" and then becomes "100.0";
        // BigDecimal.ONE gives "1" and so "1.0".
        String text = value.toPlainString();
        text = text.contains(".") ? text : text + ".0";
        // A negative value is wrapped in parentheses, e.g. -2.5 prints as "(-2.5)".
        return value.signum() < 0 ? "(" + text + ")" : text;
    }
}
