/*
 * One Lustre definition, lhs = expr, which cannot change; Contract and Program build new equations
 * instead.
 */
package com.galtebex.atc.meta.modelcheck.syntax;

/** lhs = expr. */
public class Equation
{
    private final IdExpr lhs;
    private final Expr expr;
    
    public Equation(IdExpr lhs, Expr expr)
    {
        this.lhs = lhs;
        this.expr = expr;
    }
    
    public IdExpr getLHS() {
        return lhs;
    }
    
    public Expr getExpr() {
        return expr;
    }
}
