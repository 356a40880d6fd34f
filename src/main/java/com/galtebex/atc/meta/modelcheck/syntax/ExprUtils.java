package com.galtebex.atc.meta.modelcheck.syntax;

import java.math.BigDecimal;

import org.osate.aadl2.BooleanLiteral;
import org.osate.aadl2.IntegerLiteral;
import org.osate.aadl2.PropertyExpression;
import org.osate.aadl2.RealLiteral;

public class ExprUtils
{
    /** Boolean, integer and real property values as Lustre literals; any other value gives null. */
    public static Expr propertyExpressionToExpr(PropertyExpression value) {
        if (value instanceof BooleanLiteral) {
            return new BoolExpr(((BooleanLiteral) value).getValue());
        }
        else if (value instanceof IntegerLiteral) {
            return new IntExpr(((IntegerLiteral) value).getValue());
        }
        else if (value instanceof RealLiteral) {
            return new RealExpr(BigDecimal.valueOf(((RealLiteral) value).getValue()));
        }
        return null;
    }
    
    /** left op right, or right alone when left is null. */
    static Expr join(Expr left, BinaryOp op, Expr right) {
        return left == null ? right : new BinaryExpr(left, op, right);
    }
}
