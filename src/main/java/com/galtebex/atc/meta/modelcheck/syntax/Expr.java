package com.galtebex.atc.meta.modelcheck.syntax;

import java.util.function.UnaryOperator;

/** An expression of PSL and Lustre; toString() gives its Lustre text. */
public abstract class Expr
{
    /** The type of a well-typed expression; an ill-typed one throws KindException naming the fault. */
    public abstract Type getType();
    
    /** Rebuilds the children through the visitor, then hands the rebuilt expression to it. */
    public abstract Expr accept(UnaryOperator<Expr> visitor);
    
    /** The field of this record expression, resolved to a plainer expression where the form allows. */
    Expr field(String name) {
        return new RecordAccessExpr(this, name);
    }
}
