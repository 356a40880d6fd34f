/*
 * A binary operation in the expression tree. getType applies one rule per operator group, and
 * accept rebuilds both operands before the visitor sees the new node. field pushes a record field
 * through "->" so Program can split record arrows into per-field arrows. toString puts brackets
 * around every operation, so printed Lustre never depends on operator precedence.
 */
package com.galtebex.atc.meta.modelcheck.syntax;

import com.galtebex.atc.meta.modelcheck.KindException;

import java.util.function.UnaryOperator;

public class BinaryExpr extends Expr
{
    private final Expr left;
    private final BinaryOp op;
    private final Expr right;
    
    public BinaryExpr(Expr left, BinaryOp op, Expr right)
    {
        this.left = left;
        this.op = op;
        this.right = right;
    }
    
    Expr getLeft() {
        return left;
    }
    
    BinaryOp getOp() {
        return op;
    }
    
    Expr getRight() {
        return right;
    }
    
    /**
     * "->", "=" and "<>" take two operands of one type; "and", "or" and "=>" take bools; the others
     * take two ints or two reals.
     */
    @Override
    public Type getType() {
        Type l = left.getType();
        Type r = right.getType();
        // Arithmetic and ordering need two operands of the same type, either int or real. So int +
        // int is int, while int + real or bool < bool throws.
        boolean numbers = l.equals(r) && (l instanceof IntType || l instanceof RealType);
        switch (op) {
            case ARROW:
                // An arrow takes its operands' common type: int -> int is int, but int -> bool
                // fails.
                if (l.equals(r)) return l;
                break;
            case IMPLIES: case OR: case AND:
                if (l instanceof BoolType && r instanceof BoolType) return l;
                break;
            case EQUAL: case NOTEQUAL:
                if (l.equals(r)) return new BoolType();
                break;
            case LESS: case LESSEQUAL: case GREATER: case GREATEREQUAL:
                if (numbers) return new BoolType();
                break;
            default:
                if (numbers) return l;
        }
        // Reached whenever a case breaks or the default finds no matching numbers. The message
        // includes the whole expression's text.
        throw new KindException("operator " + op + " does not take " + l + " and " + r + " in " + this);
    }
    
    @Override
    public Expr accept(UnaryOperator<Expr> visitor) {
        // Operands are rebuilt first, so the visitor always sees a new node whose children are
        // already rebuilt; the original stays unchanged.
        return visitor.apply(new BinaryExpr(left.accept(visitor), op, right.accept(visitor)));
    }
    
    @Override
    Expr field(String name) {
        // (a -> b).f becomes (a.f -> b.f); any other operator falls back to a plain field access.
        return op == BinaryOp.ARROW ? new BinaryExpr(left.field(name), op, right.field(name)) : super.field(name);
    }
    
    @Override
    public String toString() {
        return "(" + left + " " + op + " " + right + ")";
    }
}
