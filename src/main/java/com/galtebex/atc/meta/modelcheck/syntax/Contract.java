package com.galtebex.atc.meta.modelcheck.syntax;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * Assumption, guarantee (each the conjunction of its clauses; absent means true) and the local
 * definitions of one contract.
 */
public class Contract
{
    private Expr assumption;
    private Expr guarantee;
    private final List<Equation> equations = new ArrayList<Equation>();
    
    public Expr getAssumption() {
        return assumption == null ? new BoolExpr(true) : assumption;
    }
    
    public Expr getGuarantee() {
        return guarantee == null ? new BoolExpr(true) : guarantee;
    }
    
    public List<Equation> getEquations() {
        return equations;
    }
    
    void assume(Expr expr) {
        assumption = ExprUtils.join(assumption, BinaryOp.AND, expr);
    }
    
    void guarantee(Expr expr) {
        guarantee = ExprUtils.join(guarantee, BinaryOp.AND, expr);
    }
    
    void define(Equation equation) {
        equations.add(equation);
    }
    
    /** A new contract with every expression rebuilt through the visitor. */
    public Contract accept(UnaryOperator<Expr> visitor) {
        Contract result = new Contract();
        result.assumption = assumption == null ? null : assumption.accept(visitor);
        result.guarantee = guarantee == null ? null : guarantee.accept(visitor);
        for (Equation eq : equations) {
            result.define(new Equation(eq.getLHS(), eq.getExpr().accept(visitor)));
        }
        return result;
    }
    
    /** Replaces each parameter Set::Name by the value held under "set::name"; others stay. */
    public Contract instantiateParameters(Map<String, Expr> parameters) {
        return accept(expr -> {
            if (expr instanceof ParameterExpr && parameters.containsKey(((ParameterExpr) expr).getName().toLowerCase())) {
                return parameters.get(((ParameterExpr) expr).getName().toLowerCase());
            }
            return expr;
        });
    }
}
