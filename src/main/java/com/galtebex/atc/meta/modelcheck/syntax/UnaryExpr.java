/*
 * A prefix operator applied to one operand, printed fully parenthesized as "(op operand)". It is
 * typed by operator, visited bottom-up, and passes field access through "pre".
 */
package com.galtebex.atc.meta.modelcheck.syntax;

import com.galtebex.atc.meta.modelcheck.KindException;

import java.util.function.UnaryOperator;

public class UnaryExpr extends Expr
{
    private final UnaryOp op;
    private final Expr operand;
    
    public UnaryExpr(UnaryOp op, Expr operand)
    {
        this.op = op;
        this.operand = operand;
    }
    
    /** "pre" takes any type, "not" a bool, "-" an int or a real. */
    @Override
    public Type getType() {
        Type type = operand.getType();
        // NOT needs a bool. The other non-PRE operator, NEGATIVE, needs an int or a real. The
        // result keeps the operand's type, so "-(pre x)" with an int x is an int.
        if (op == UnaryOp.PRE || (op == UnaryOp.NOT ? type instanceof BoolType : type instanceof IntType || type instanceof RealType)) {
            return type;
        }
        throw new KindException("operator " + op + " does not take " + type + " in " + this);
    }
    
    @Override
    public Expr accept(UnaryOperator<Expr> visitor) {
        return visitor.apply(new UnaryExpr(op, operand.accept(visitor)));
    }
    
    @Override
    Expr field(String name) {
        // Taking a field of "pre r" gives "pre" of that field, e.g. (pre r).x becomes (pre r.x),
        // so a record under pre can be split field by field.
        return op == UnaryOp.PRE ? new UnaryExpr(op, operand.field(name)) : super.field(name);
    }
    
    @Override
    public String toString() {
        return "(" + op + " " + operand + ")";
    }
}
