/*
 * A leaf for a parameter named by a qualified property name. Until a value replaces it, getType
 * throws KindException, which Program.checkTypes turns into a type error; toString prints the bare
 * name.
 */
package com.galtebex.atc.meta.modelcheck.syntax;

import com.galtebex.atc.meta.modelcheck.KindException;

import java.util.function.UnaryOperator;

/** A parameter written as the qualified property name Set::Name, replaced by instantiateParameters. */
public class ParameterExpr extends Expr
{
    private final String name;
    
    public ParameterExpr(String name)
    {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    @Override
    public Type getType() {
        // instantiateParameters looks names up in lower case. A name with no entry stays in the
        // contract and fails here, for example "Parameter A::B has no value".
        throw new KindException("Parameter " + name + " has no value");
    }
    
    @Override
    public Expr accept(UnaryOperator<Expr> visitor) {
        return visitor.apply(this);
    }
    
    @Override
    public String toString() {
        return name;
    }
}
