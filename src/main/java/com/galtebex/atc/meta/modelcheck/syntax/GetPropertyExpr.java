/*
 * A leaf for a property lookup that has no type of its own. getType throws KindException, so
 * Program.checkTypes reports any lookup left in a program as a type error. toString prints the
 * call as it was written.
 */
package com.galtebex.atc.meta.modelcheck.syntax;

import com.galtebex.atc.meta.modelcheck.KindException;

import java.util.function.UnaryOperator;

/** get_property(Set::Name), replaced by EvaluateGetPropertyVisitor. */
public class GetPropertyExpr extends Expr
{
    private final String name;
    
    public GetPropertyExpr(String name)
    {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    @Override
    public Type getType() {
        // The message uses toString, for example "get_property(A::B) was not evaluated".
        throw new KindException(this + " was not evaluated");
    }
    
    @Override
    public Expr accept(UnaryOperator<Expr> visitor) {
        return visitor.apply(this);
    }
    
    @Override
    public String toString() {
        return "get_property(" + name + ")";
    }
}
