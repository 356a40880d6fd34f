/*
 * A record type held as an ordered map from lower-cased field names to field types. Its default
 * value is a RecordExpr holding each field's default, nested records included, and equality
 * compares the field maps.
 */
package com.galtebex.atc.meta.modelcheck.syntax;

import java.util.LinkedHashMap;
import java.util.Map;

/** A record type; field names are kept in lower case, as AADL names ignore case. */
public class RecordType extends Type
{
    /**
     * Insertion order fixes the order in which default values and printed fields appear.
     */
    private final Map<String, Type> fields = new LinkedHashMap<String, Type>();
    
    public void addField(String name, Type type) {
        fields.put(name.toLowerCase(), type);
    }
    
    Map<String, Type> getFields() {
        return fields;
    }
    
    @Override
    public Expr getDefaultValue() {
        Map<String, Expr> values = new LinkedHashMap<String, Expr>();
        fields.forEach((name, type) -> values.put(name, type.getDefaultValue()));
        return new RecordExpr(values);
    }
    
    @Override
    public boolean equals(Object other) {
        // Map equality ignores order, so two records with the same names and types, added in a
        // different order, are equal.
        return other instanceof RecordType && fields.equals(((RecordType) other).fields);
    }
    
    @Override
    public int hashCode() {
        return fields.hashCode();
    }
    
    @Override
    public String toString() {
        return "record " + fields;
    }
}
