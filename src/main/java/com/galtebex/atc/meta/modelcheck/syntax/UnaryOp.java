/*
 * The three prefix operators. toString returns the Lustre symbol, which shows both in printed
 * expressions and in type error messages such as "operator and does not take ...".
 */
package com.galtebex.atc.meta.modelcheck.syntax;

/** Unary operators with their Lustre symbols. */
public enum UnaryOp
{
    NOT("not"), NEGATIVE("-"), PRE("pre");
    
    private final String symbol;
    
    UnaryOp(String symbol)
    {
        this.symbol = symbol;
    }
    
    @Override
    public String toString() {
        return symbol;
    }
}
