/*
 * Selects one field of a record-typed expression. It is typed by looking the field up in the
 * operand's RecordType and printed as "record.field".
 */
package com.galtebex.atc.meta.modelcheck.syntax;

import com.galtebex.atc.meta.modelcheck.KindException;

import java.util.function.UnaryOperator;

/** record.field; convertToKind resolves it to the field's own variable or expression. */
public class RecordAccessExpr extends Expr
{
    private final Expr record;
    private final String field;
    
    public RecordAccessExpr(Expr record, String field)
    {
        this.record = record;
        this.field = field;
    }
    
    Expr getRecord() {
        return record;
    }
    
    String getField() {
        return field;
    }
    
    @Override
    public Type getType() {
        Type type = record.getType();
        // RecordType stores field names in lower case and this lookup is case-sensitive, so field
        // must already be lower case: "x" finds a field added as "X", but "X" does not.
        if (type instanceof RecordType && ((RecordType) type).getFields().containsKey(field)) {
            return ((RecordType) type).getFields().get(field);
        }
        // Reached both for a non-record operand and for a field the record lacks.
        throw new KindException(type + " has no field " + field + " in " + this);
    }
    
    @Override
    public Expr accept(UnaryOperator<Expr> visitor) {
        // The visit is bottom-up: the record operand is visited first, then the visitor sees a new
        // access built over the result.
        return visitor.apply(new RecordAccessExpr(record.accept(visitor), field));
    }
    
    @Override
    public String toString() {
        return record + "." + field;
    }
}
