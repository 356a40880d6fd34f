/*
 * Operators of BinaryExpr, each holding the Lustre symbol that toString prints. fromSymbol maps a
 * symbol back to its operator and throws IllegalArgumentException naming the symbol when none
 * matches.
 */
package com.galtebex.atc.meta.modelcheck.syntax;

/** Binary operators with their Lustre symbols. */
public enum BinaryOp
{
    ARROW("->"), IMPLIES("=>"), OR("or"), AND("and"),
    EQUAL("="), NOTEQUAL("<>"), LESS("<"), LESSEQUAL("<="), GREATER(">"), GREATEREQUAL(">="),
    PLUS("+"), MINUS("-"), MULTIPLY("*"), DIVIDE("/");
    
    private final String symbol;
    
    BinaryOp(String symbol)
    {
        this.symbol = symbol;
    }
    
    /**
     * Searches the constants in declaration order; the symbols are distinct, so at most one
     * matches.
     */
    static BinaryOp fromSymbol(String symbol) {
        for (BinaryOp op : values()) {
            if (op.symbol.equals(symbol)) {
                return op;
            }
        }
        throw new IllegalArgumentException(symbol);
    }
    
    @Override
    public String toString() {
        return symbol;
    }
}
