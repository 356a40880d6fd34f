package com.galtebex.atc.meta.modelcheck.syntax;

/** A Lustre type; types are equal when they are of one kind (records: with equal fields). */
public abstract class Type
{
    /** The value a delayed connection holds at the first step. */
    public abstract Expr getDefaultValue();
    
    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass();
    }
    
    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
