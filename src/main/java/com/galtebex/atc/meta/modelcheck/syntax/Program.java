package com.galtebex.atc.meta.modelcheck.syntax;

import com.galtebex.atc.meta.modelcheck.KindException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The variables, equations and checks of one Lustre node for Kind. */
public class Program
{
    private List<IdExpr> variables = new ArrayList<IdExpr>();
    private List<Equation> equations = new ArrayList<Equation>();
    private List<Equation> checks = new ArrayList<Equation>();
    
    public void addVariable(IdExpr variable) {
        variables.add(variable);
    }
    
    public void addEquation(Equation equation) {
        equations.add(equation);
    }
    
    /** The check becomes a bool variable named __check_n, whose original name is the text. */
    public void addCheck(String text, Expr expr) {
        IdExpr check = new IdExpr("__check_" + (checks.size() + 1), new BoolType(), text);
        variables.add(check);
        checks.add(new Equation(check, expr));
    }
    
    public List<IdExpr> getVariables() {
        return variables;
    }
    
    /** One message for each equation or check whose expression is ill-typed or differs from its variable. */
    public List<String> checkTypes() {
        List<String> errors = new ArrayList<String>();
        List<Equation> all = new ArrayList<Equation>(equations);
        all.addAll(checks);
        for (Equation eq : all) {
            String prefix = "Type error in " + eq.getLHS().getOriginalName() + ": ";
            try {
                Type type = eq.getExpr().getType();
                if (!type.equals(eq.getLHS().getType())) {
                    errors.add(prefix + eq.getLHS().getType() + " variable defined by " + type + " expression " + eq.getExpr());
                }
            }
            catch (KindException e) {
                errors.add(prefix + e.getMessage());
            }
        }
        return errors;
    }
    
    /**
     * Kind's Lustre has no records: each record variable becomes one variable per field (id
     * var_field, original name original.field), and record equations, values, comparisons and field
     * accesses follow.
     */
    public void convertToKind() {
        List<IdExpr> flatVariables = new ArrayList<IdExpr>();
        for (IdExpr variable : variables) {
            expand(variable, null, flatVariables, null);
        }
        variables = flatVariables;
        equations = expandAll(equations);
        checks = expandAll(checks);
    }
    
    private static List<Equation> expandAll(List<Equation> eqs) {
        List<Equation> result = new ArrayList<Equation>();
        for (Equation eq : eqs) {
            expand(eq.getLHS(), eq.getExpr(), null, result);
        }
        return result;
    }
    
    /** Splits a record variable, or its equation when expr is not null, into its fields. */
    private static void expand(IdExpr lhs, Expr expr, List<IdExpr> vars, List<Equation> eqs) {
        if (lhs.getType() instanceof RecordType) {
            for (String name : ((RecordType) lhs.getType()).getFields().keySet()) {
                expand((IdExpr) lhs.field(name), expr == null ? null : expr.field(name), vars, eqs);
            }
        }
        else if (expr == null) {
            vars.add(lhs);
        }
        else {
            eqs.add(new Equation(lhs, flatten(expr)));
        }
    }
    
    private static Expr flatten(Expr expr) {
        return expr.accept(e -> {
            if (e instanceof RecordAccessExpr) {
                return ((RecordAccessExpr) e).getRecord().field(((RecordAccessExpr) e).getField());
            }
            if (e instanceof BinaryExpr) {
                BinaryExpr b = (BinaryExpr) e;
                Type type = typeOrNull(b.getLeft());
                if (type instanceof RecordType && (b.getOp() == BinaryOp.EQUAL || b.getOp() == BinaryOp.NOTEQUAL)) {
                    Expr result = null;
                    for (String name : ((RecordType) type).getFields().keySet()) {
                        Expr compare = flatten(new BinaryExpr(b.getLeft().field(name), b.getOp(), b.getRight().field(name)));
                        result = ExprUtils.join(result, b.getOp() == BinaryOp.EQUAL ? BinaryOp.AND : BinaryOp.OR, compare);
                    }
                    return result;
                }
            }
            return e;
        });
    }
    
    /** Conversion also runs on programs that failed the type check. */
    private static Type typeOrNull(Expr expr) {
        try {
            return expr.getType();
        }
        catch (KindException e) {
            return null;
        }
    }
    
    /**
     * One node: the variables no equation defines are its inputs, the others locals with their
     * equations; each check carries its text in a comment and a --%PROPERTY line.
     */
    public String toText() {
        Set<String> defined = new HashSet<String>();
        equations.forEach(eq -> defined.add(eq.getLHS().getId()));
        checks.forEach(eq -> defined.add(eq.getLHS().getId()));
        List<String> inputs = new ArrayList<String>();
        StringBuilder locals = new StringBuilder();
        for (IdExpr v : variables) {
            if (defined.contains(v.getId())) {
                locals.append("  " + v.getId() + " : " + v.getType() + ";\n");
            }
            else {
                inputs.add("  " + v.getId() + " : " + v.getType());
            }
        }
        StringBuilder text = new StringBuilder("node main(\n" + String.join(";\n", inputs) + "\n) returns ();\nvar\n" + locals + "let\n");
        for (Equation eq : equations) {
            text.append("  " + eq.getLHS() + " = " + eq.getExpr() + ";\n");
        }
        for (Equation eq : checks) {
            text.append("\n  -- " + eq.getLHS().getOriginalName() + "\n  " + eq.getLHS() + " = " + eq.getExpr() + ";\n");
            text.append("  --%PROPERTY " + eq.getLHS() + ";\n");
        }
        return text.append("tel;\n").toString();
    }
}
