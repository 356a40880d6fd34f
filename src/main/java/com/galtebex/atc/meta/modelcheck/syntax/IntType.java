/*
 * The Lustre int type, printed "int", whose default value is 0.
 */
package com.galtebex.atc.meta.modelcheck.syntax;

public class IntType extends Type
{
    @Override
    public Expr getDefaultValue() {
        return new IntExpr(0);
    }
    
    @Override
    public String toString() {
        return "int";
    }
}
