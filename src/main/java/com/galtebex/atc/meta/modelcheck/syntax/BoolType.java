/*
 * The Lustre bool type, printed "bool", whose default value is false.
 */
package com.galtebex.atc.meta.modelcheck.syntax;

public class BoolType extends Type
{
    @Override
    public Expr getDefaultValue() {
        return new BoolExpr(false);
    }
    
    @Override
    public String toString() {
        return "bool";
    }
}
