package com.galtebex.atc.meta.modelcheck.syntax;

import java.util.function.UnaryOperator;

/** A variable: its Lustre id, type and the name shown in the model. */
public class IdExpr extends Expr
{
    private final String id;
    private final Type type;
    private final String originalName;
    
    public IdExpr(String id, Type type)
    {
        this(id, type, id);
    }
    
    public IdExpr(String id, Type type, String originalName)
    {
        this.id = id;
        this.type = type;
        this.originalName = originalName;
    }
    
    public String getId() {
        return id;
    }
    
    public String getOriginalName() {
        return originalName;
    }
    
    @Override
    public Type getType() {
        return type;
    }
    
    @Override
    public Expr accept(UnaryOperator<Expr> visitor) {
        return visitor.apply(this);
    }
    
    /** Field f of record variable v is the variable v_f, shown as v.f. */
    @Override
    Expr field(String name) {
        if (!(type instanceof RecordType)) {
            return super.field(name);
        }
        return new IdExpr(id + "_" + name, ((RecordType) type).getFields().get(name), originalName + "." + name);
    }
    
    @Override
    public String toString() {
        return id;
    }
}
