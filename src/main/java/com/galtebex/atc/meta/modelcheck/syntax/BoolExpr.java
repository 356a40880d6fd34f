/*
 * A boolean literal: a leaf of type bool, printed as true or false.
 */
package com.galtebex.atc.meta.modelcheck.syntax;

import java.util.function.UnaryOperator;

public class BoolExpr extends Expr
{
    private final boolean value;
    
    public BoolExpr(boolean value)
    {
        this.value = value;
    }
    
    @Override
    public Type getType() {
        return new BoolType();
    }
    
    @Override
    public Expr accept(UnaryOperator<Expr> visitor) {
        return visitor.apply(this);
    }
    
    @Override
    public String toString() {
        return Boolean.toString(value);
    }
}
