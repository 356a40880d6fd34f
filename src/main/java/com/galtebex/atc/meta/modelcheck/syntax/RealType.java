/*
 * The real type. Its default value, which a delayed connection holds at the first step, is zero,
 * and RealExpr prints that as "0.0".
 */
package com.galtebex.atc.meta.modelcheck.syntax;

import java.math.BigDecimal;

public class RealType extends Type
{
    @Override
    public Expr getDefaultValue() {
        return new RealExpr(BigDecimal.ZERO);
    }
    
    @Override
    public String toString() {
        return "real";
    }
}
