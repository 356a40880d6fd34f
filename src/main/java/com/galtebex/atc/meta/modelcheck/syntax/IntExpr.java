/*
 * An integer literal leaf of type int, held as a long.
 */
package com.galtebex.atc.meta.modelcheck.syntax;

import java.util.function.UnaryOperator;

public class IntExpr extends Expr
{
    private final long value;
    
    public IntExpr(long value)
    {
        this.value = value;
    }
    
    @Override
    public Type getType() {
        return new IntType();
    }
    
    @Override
    public Expr accept(UnaryOperator<Expr> visitor) {
        return visitor.apply(this);
    }
    
    @Override
    public String toString() {
        // Negative values get brackets, so a - (-3) prints as "(a - (-3))" rather than "(a - -3)".
        return value < 0 ? "(" + value + ")" : Long.toString(value);
    }
}
