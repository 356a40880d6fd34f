/*
 * PSL: contracts ("assume e;", "guarantee e;", "eq name : type = e;") and facts ("e;" ...) over
 * Lustre expressions. Names are looked up lower-cased in the symbol table; Set::Name is a
 * parameter, get_property(Set::Name) a property value. Every lexer and parser error, and every
 * unknown name, counts in getNumberOfSyntaxErrors() and is logged.
 */
grammar PSL;

@header {
package com.galtebex.atc.meta.modelcheck.syntax;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import com.galtebex.atc.meta.Logger;
}

@lexer::header {
package com.galtebex.atc.meta.modelcheck.syntax;

import com.galtebex.atc.meta.Logger;
}

@lexer::members {
Logger log;

/** Antlr's lexer reports its errors without counting them. */
@Override
public void reportError(RecognitionException e) {
    state.syntaxErrors++;
    super.reportError(e);
}

@Override
public void emitErrorMessage(String message) {
    log.error(message);
}
}

@members {
/** Numbers local definitions, so that their ids are unique in the program. */
private static int localCount;
private Map<String, Expr> symbolTable;
private Logger log;

public PSLParser(TokenStream input, Map<String, Expr> symbolTable, Logger log) {
    this(input);
    this.symbolTable = new HashMap<String, Expr>(symbolTable);
    this.log = log;
    ((PSLLexer) input.getTokenSource()).log = log;
}

@Override
public int getNumberOfSyntaxErrors() {
    return super.getNumberOfSyntaxErrors() + ((PSLLexer) input.getTokenSource()).getNumberOfSyntaxErrors();
}

@Override
public void emitErrorMessage(String message) {
    log.error(message);
}

private Expr lookup(Token name) {
    Expr expr = symbolTable.get(name.getText().toLowerCase());
    if (expr == null) {
        emitErrorMessage("line " + name.getLine() + ":" + name.getCharPositionInLine() + " unknown name " + name.getText());
        state.syntaxErrors++;
    }
    return expr;
}

private IdExpr define(Token name, Type type) {
    IdExpr variable = new IdExpr(name.getText() + "__" + (++localCount), type, name.getText());
    symbolTable.put(name.getText().toLowerCase(), variable);
    return variable;
}
}

contract returns [Contract value]
@init { $value = new Contract(); IdExpr local = null; }
    : ( 'assume' e=expr ';' { $value.assume($e.value); }
      | 'guarantee' e=expr ';' { $value.guarantee($e.value); }
      | 'eq' ID ':' t=type { local = define($ID, $t.value); } '=' e=expr ';' { $value.define(new Equation(local, $e.value)); }
      )* EOF
    ;

facts returns [Contract value]
@init { $value = new Contract(); }
    : (e=expr ';' { $value.guarantee($e.value); })* EOF
    ;

type returns [Type value]
    : 'bool' { $value = new BoolType(); }
    | 'int' { $value = new IntType(); }
    | 'real' { $value = new RealType(); }
    ;

expr returns [Expr value]
    : a=implication { $value = $a.value; } ('->' b=expr { $value = new BinaryExpr($value, BinaryOp.ARROW, $b.value); })?
    ;

implication returns [Expr value]
    : a=disjunction { $value = $a.value; } ('=>' b=implication { $value = new BinaryExpr($value, BinaryOp.IMPLIES, $b.value); })?
    ;

disjunction returns [Expr value]
    : a=conjunction { $value = $a.value; } ('or' b=conjunction { $value = new BinaryExpr($value, BinaryOp.OR, $b.value); })*
    ;

conjunction returns [Expr value]
    : a=comparison { $value = $a.value; } ('and' b=comparison { $value = new BinaryExpr($value, BinaryOp.AND, $b.value); })*
    ;

comparison returns [Expr value]
    : a=sum { $value = $a.value; } (op=('=' | '<>' | '<' | '<=' | '>' | '>=') b=sum { $value = new BinaryExpr($value, BinaryOp.fromSymbol($op.text), $b.value); })?
    ;

sum returns [Expr value]
    : a=product { $value = $a.value; } (op=('+' | '-') b=product { $value = new BinaryExpr($value, BinaryOp.fromSymbol($op.text), $b.value); })*
    ;

product returns [Expr value]
    : a=unary { $value = $a.value; } (op=('*' | '/') b=unary { $value = new BinaryExpr($value, BinaryOp.fromSymbol($op.text), $b.value); })*
    ;

unary returns [Expr value]
    : 'not' a=unary { $value = new UnaryExpr(UnaryOp.NOT, $a.value); }
    | '-' a=unary { $value = new UnaryExpr(UnaryOp.NEGATIVE, $a.value); }
    | 'pre' a=unary { $value = new UnaryExpr(UnaryOp.PRE, $a.value); }
    | a=access { $value = $a.value; }
    ;

access returns [Expr value]
    : a=primary { $value = $a.value; } ('.' ID { $value = new RecordAccessExpr($value, $ID.text.toLowerCase()); })*
    ;

primary returns [Expr value]
    : 'true' { $value = new BoolExpr(true); }
    | 'false' { $value = new BoolExpr(false); }
    | INT { $value = new IntExpr(Long.parseLong($INT.text)); }
    | REAL { $value = new RealExpr(new BigDecimal($REAL.text)); }
    | 'get_property' '(' n=qualifiedName ')' { $value = new GetPropertyExpr($n.value); }
    | n=qualifiedName { $value = new ParameterExpr($n.value); }
    | ID { $value = lookup($ID); }
    | '(' e=expr ')' { $value = $e.value; }
    ;

qualifiedName returns [String value]
    : a=ID '::' b=ID { $value = $a.text + "::" + $b.text; }
    ;

ID : ('a'..'z' | 'A'..'Z') ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')* ;

INT : ('0'..'9')+ ;

REAL : ('0'..'9')+ '.' ('0'..'9')+ ;

WS : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;
