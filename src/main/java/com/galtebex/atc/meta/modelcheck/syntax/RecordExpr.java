/*
 * A record literal that maps field names to expressions. Its type is built from the types of the
 * field expressions, a visit rebuilds it bottom-up, and field(name) returns one field's expression
 * directly.
 */
package com.galtebex.atc.meta.modelcheck.syntax;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/** A record value given field by field; field names are lower case. */
public class RecordExpr extends Expr
{
    private final Map<String, Expr> fields;
    
    public RecordExpr(Map<String, Expr> fields)
    {
        this.fields = fields;
    }
    
    @Override
    public Type getType() {
        RecordType type = new RecordType();
        // addField lower-cases each name, so two keys that differ only in case end up as one
        // field, and the later type wins.
        fields.forEach((name, expr) -> type.addField(name, expr.getType()));
        return type;
    }
    
    @Override
    public Expr accept(UnaryOperator<Expr> visitor) {
        Map<String, Expr> result = new LinkedHashMap<String, Expr>();
        // Fields are visited before the record itself, into a LinkedHashMap, so the field order
        // stays as given.
        fields.forEach((name, expr) -> result.put(name, expr.accept(visitor)));
        return visitor.apply(new RecordExpr(result));
    }
    
    @Override
    Expr field(String name) {
        // A name not among the fields falls back to Expr's own handling.
        return fields.containsKey(name) ? fields.get(name) : super.field(name);
    }
    
    @Override
    public String toString() {
        return fields.toString();
    }
}
