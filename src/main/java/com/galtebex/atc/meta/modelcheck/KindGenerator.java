/*
 * Translates an AADL component implementation into a Lustre program for model checking by
 * assume-guarantee reasoning. The constructor runs the whole translation in a fixed order, and
 * each step reads maps the earlier steps filled. First it declares one variable per data port of
 * the root and of each subcomponent. Next it parses each contract and the root facts into
 * expressions over those variables. Then it adds equations for port connections and one check per
 * subcomponent and for the system. Last it type-checks the program and converts it for the Kind
 * checker, after which generate() renders the text.
 */
package com.galtebex.atc.meta.modelcheck;

import com.galtebex.atc.meta.Logger;
import com.galtebex.atc.meta.Utils;
import com.galtebex.atc.meta.modelcheck.syntax.BinaryExpr;
import com.galtebex.atc.meta.modelcheck.syntax.BinaryOp;
import com.galtebex.atc.meta.modelcheck.syntax.BoolExpr;
import com.galtebex.atc.meta.modelcheck.syntax.BoolType;
import com.galtebex.atc.meta.modelcheck.syntax.Contract;
import com.galtebex.atc.meta.modelcheck.syntax.Equation;
import com.galtebex.atc.meta.modelcheck.syntax.Expr;
import com.galtebex.atc.meta.modelcheck.syntax.ExprUtils;
import com.galtebex.atc.meta.modelcheck.syntax.IdExpr;
import com.galtebex.atc.meta.modelcheck.syntax.IntType;
import com.galtebex.atc.meta.modelcheck.syntax.PSLLexer;
import com.galtebex.atc.meta.modelcheck.syntax.PSLParser;
import com.galtebex.atc.meta.modelcheck.syntax.Program;
import com.galtebex.atc.meta.modelcheck.syntax.RealType;
import com.galtebex.atc.meta.modelcheck.syntax.RecordExpr;
import com.galtebex.atc.meta.modelcheck.syntax.RecordType;
import com.galtebex.atc.meta.modelcheck.syntax.Type;
import com.galtebex.atc.meta.modelcheck.syntax.UnaryExpr;
import com.galtebex.atc.meta.modelcheck.syntax.UnaryOp;
import com.galtebex.atc.meta.modelcheck.visitors.EvaluateGetPropertyVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenStream;
import org.osate.aadl2.AbstractConnectionEnd;
import org.osate.aadl2.ComponentImplementation;
import org.osate.aadl2.ComponentType;
import org.osate.aadl2.ConnectedElement;
import org.osate.aadl2.Connection;
import org.osate.aadl2.Context;
import org.osate.aadl2.DataClassifier;
import org.osate.aadl2.DataImplementation;
import org.osate.aadl2.DataPort;
import org.osate.aadl2.DataSubcomponent;
import org.osate.aadl2.DataSubcomponentType;
import org.osate.aadl2.DataType;
import org.osate.aadl2.EnumerationLiteral;
import org.osate.aadl2.NamedElement;
import org.osate.aadl2.PortConnection;
import org.osate.aadl2.Property;
import org.osate.aadl2.PropertyAssociation;
import org.osate.aadl2.PropertyExpression;
import org.osate.aadl2.Subcomponent;
import org.osate.xtext.aadl2.properties.util.PropertyUtils;

public class KindGenerator
{
    private final ComponentImplementation root;
    private final Logger log;
    
    /**
     * Accumulates every variable, equation and check produced below; generate() renders it.
     */
    private final Program lustre;
    
    /**
     * Caches record types per data implementation so repeated uses share one RecordType; primitive
     * types are created fresh on each lookup.
     */
    private Map<DataClassifier, RecordType> types;
    /**
     * Keyed by subcomponent and port, with a null subcomponent for root ports. Lookups build new
     * PortOccurence keys, so they only succeed if PortOccurence compares equal by those two parts.
     */
    private Map<PortOccurence, IdExpr> variables;
    private Map<Subcomponent, Expr> assumptions;
    private Map<Subcomponent, Expr> guarantees;
    /**
     * The root contract's assumption and guarantee and the parsed facts, set by
     * initializeProperties; the verification step treats each as possibly null.
     */
    private Expr rootAssumption;
    private Expr rootGuarantee;
    private Expr rootFacts;
    
    public KindGenerator(ComponentImplementation root, Logger log)
    {
        this.lustre = new Program();
        this.types = new Hashtable<DataClassifier, RecordType>();
        this.variables = new Hashtable<PortOccurence, IdExpr>();
        this.assumptions = new Hashtable<Subcomponent,Expr>();
        this.guarantees = new Hashtable<Subcomponent,Expr>();
        this.root = root;
        this.log = log;
        
        initializeVariables();
        initializeProperties();
        createEquations();
        checkTypes();
        lustre.convertToKind();
    }
    
    private void initializeVariables() {
        // Root ports keep their own name; subcomponent ports are prefixed, e.g. subcomponent "nav"
        // and port "alt" give id "nav_alt" with original name "nav.alt".
        for (DataPort dp : getPorts(root.getType())) {
            PortOccurence po = new PortOccurence(null, dp);
            IdExpr v = createVariable(dp.getName(), dp.getDataFeatureClassifier(), dp.getName());
            variables.put(po, v);
        }
        for (Subcomponent sub : root.getOwnedSubcomponents()) {
            for (DataPort dp : getPorts(sub.getComponentType())) {
                PortOccurence po = new PortOccurence(sub, dp);
                IdExpr v = createVariable(sub.getName() + "_" + dp.getName(), dp.getDataFeatureClassifier(), sub.getName() + "." + dp.getName());
                variables.put(po, v);
            }
        }
    }
    
    private Collection<DataPort> getPorts(ComponentType ct) {
        return Utils.filterSubclass(ct.getOwnedFeatures(), DataPort.class);
    }
    
    private IdExpr createVariable(String name, DataSubcomponentType dst, String originalName) {
        Type type = lookupOrCreateType(dst);
        IdExpr var = new IdExpr(name, type, originalName);
        lustre.addVariable(var);
        return var;
    }
    
    /**
     * The cache is checked before the name tests, so a cached implementation wins. Known names map
     * to bool, int or real, and sized numeric names are widened with an info message. A data
     * implementation with fields becomes a record whose field types are resolved recursively, e.g.
     * fields x: Integer and y: Boolean give {x: int, y: bool}. An empty implementation, a bare
     * data type or an unknown classifier falls back to int.
     */
    private Type lookupOrCreateType(DataSubcomponentType dst) {
        if (dst == null) {
            // Ports without type default to being of an integer type
            return new IntType();
        }
        else if (types.containsKey(dst)) {
            return types.get(dst);
        }
        else if ("Boolean".equals(dst.getName())) {
            return new BoolType();
        }
        else if ("Integer".equals(dst.getName())) {
            return new IntType();
        }
        else if ("Real".equals(dst.getName())) {
            return new RealType();
        }
        else if ("Float".equals(dst.getName()) || "Float_32".equals(dst.getName()) || "Float_64".equals(dst.getName())) {
            log.info("Data " + dst.getName() + " is 'Float' or subtype of 'Float'. Treating as infinite-precision real.");
            return new RealType();
        }
        else if ("Integer_8".equals(dst.getName()) || "Integer_16".equals(dst.getName()) || "Integer_32".equals(dst.getName()) || "Integer_64".equals(dst.getName()) ||
                 "Unsigned_8".equals(dst.getName()) || "Unsigned_16".equals(dst.getName()) || "Unsigned_32".equals(dst.getName()) || "Unsigned_64".equals(dst.getName()) ) {
            log.info("Data " + dst.getName() + " is subtype of 'Integer'. Treating as unbounded integer.");
            return new IntType();
        }
        else if (dst instanceof DataImplementation) {
            DataImplementation di = (DataImplementation) dst;
            if (di.getOwnedDataSubcomponents().isEmpty()) {
                log.info("Data implementation " + di.getName() + " is empty. Treating as integer.");
                return new IntType();
            }
            else {
                RecordType type = new RecordType();
                for (DataSubcomponent sub : di.getOwnedDataSubcomponents()) {
                    type.addField(sub.getName(), lookupOrCreateType(sub.getDataSubcomponentType()));
                }
                types.put(di, type);
                return type;
            }
        }
        else if (dst instanceof DataType) {
            log.info("Expected data implementation, but found data type " + dst.getName() + ". Treating as integer.");
            return new IntType();
        }
        else {
            log.warn("Unknown data classifier. Treating as integer.");
            return new IntType();
        }
    }
    
    private String sanitizeName(String name) {
        // For example, "Pkg::Sys.impl" becomes "Pkg_Sys_impl", a name usable as an identifier.
        return name.replaceAll("::", "_").replaceAll("\\.", "_");
    }
    
    /**
     * For each subcomponent, the contract is parsed with lowercase port names bound to that
     * subcomponent's variables. Property references are then evaluated against the subcomponent,
     * and parameters are filled from its own property associations. The root contract is parsed
     * and evaluated the same way, but without parameter instantiation.
     */
    private void initializeProperties() {
        Map<String, Expr> factsSymbolTable = new Hashtable<String, Expr>();
        for (Subcomponent sub : root.getOwnedSubcomponents()) {
            Map<String, Expr> subTranslation = new Hashtable<String, Expr>();
            for (DataPort port : getPorts(sub.getComponentType())) {
                subTranslation.put(port.getName().toLowerCase(), variables.get(new PortOccurence(sub, port)));
            }
            Contract contract = parseContract(getStringValue(sub, Utils.CONTRACT), subTranslation, sub);
            contract = contract.accept(new EvaluateGetPropertyVisitor(sub));
            contract = contract.instantiateParameters(getParameters(sub));
            assumptions.put(sub, contract.getAssumption());
            guarantees.put(sub, contract.getGuarantee());
            addContractEquations(contract.getEquations());
            // Lets the facts refer to a subcomponent's ports as fields of a record named by the
            // lowercase subcomponent name.
            factsSymbolTable.put(sub.getName().toLowerCase(), new RecordExpr(subTranslation));
        }
        
        Map<String, Expr> rootTranslation = new Hashtable<String, Expr>();
        for (DataPort port : getPorts(root.getType())) {
            rootTranslation.put(port.getName().toLowerCase(), variables.get(new PortOccurence(null, port)));
        }
        
        // Parse the assumptions/guarantees
        Contract contract = parseContract(getStringValue(root, Utils.CONTRACT), rootTranslation, root);
        contract = contract.accept(new EvaluateGetPropertyVisitor(root));
        rootAssumption = contract.getAssumption();
        rootGuarantee = contract.getGuarantee();
        addContractEquations(contract.getEquations());
        
        // Parse the facts
        factsSymbolTable.putAll(rootTranslation);
        Contract facts = parseFacts(getStringValue(root, Utils.FACTS), factsSymbolTable, root);
        facts = facts.accept(new EvaluateGetPropertyVisitor(root));
        rootFacts = facts.getGuarantee();
    }
    
    /**
     * A missing contract string yields an empty Contract. The parser may recover from syntax
     * errors without throwing, so the error count is checked too; either way, failure surfaces as
     * a KindException.
     */
    private Contract parseContract(String contractString, Map<String, Expr> symbolTable, NamedElement ne) {
        if (contractString == null) {
            return new Contract();
        }
        PSLParser parser = createParser(contractString, symbolTable);
        try {
            Contract contract = parser.contract();
            if (parser.getNumberOfSyntaxErrors() > 0) {
                throw new KindException("Parse error in contract for " + ne.getName());
            }
            return contract;
        }
        catch (RecognitionException e) {
            parser.reportError(e);
            throw new KindException("Parse error in contract for " + ne.getName(), e);
        }
    }
    
    /**
     * Same flow as parseContract, but it starts at the facts rule and names "facts" in the error.
     */
    private Contract parseFacts(String factsString, Map<String, Expr> symbolTable, NamedElement ne) {
        if (factsString == null) {
            return new Contract();
        }
        PSLParser parser = createParser(factsString, symbolTable);
        
        try {
            Contract facts = parser.facts();
            if (parser.getNumberOfSyntaxErrors() > 0) {
                throw new KindException("Parse error in facts for " + ne.getName());
            }
            return facts;
        }
        catch (RecognitionException e) {
            parser.reportError(e);
            throw new KindException("Parse error in facts for " + ne.getName(), e);
        }
    }
    
    /**
     * A fresh lexer and parser are built per text; the symbol table is passed so identifiers in
     * the text resolve to the given expressions.
     */
    private PSLParser createParser(String text, Map<String, Expr> symbolTable) {
        CharStream charStream = new ANTLRStringStream(text);
        PSLLexer lexer = new PSLLexer(charStream);
        TokenStream tokenStream = new CommonTokenStream(lexer);
        return new PSLParser(tokenStream, symbolTable, log);
    }
    
    /**
     * Searches the subcomponent, then its implementation if it has one, then its component type;
     * the first non-null value wins.
     */
    private String getStringValue(Subcomponent sub, Property property) {
        String result = getStringValue((NamedElement)sub, property);
        if (result == null && sub.getComponentImplementation() != null) {
            result = getStringValue(sub.getComponentImplementation(), property);
        }
        if (result == null) {
            result = getStringValue(sub.getComponentType(), property);
        }
        return result;
    }
    
    /**
     * Falls back from the implementation to its component type when the implementation has no
     * value.
     */
    private String getStringValue(ComponentImplementation ci, Property property) {
        String result = getStringValue((NamedElement)ci, property);
        if (result == null) {
            result = getStringValue(ci.getType(), property);
        }
        return result;
    }
    
    private String getStringValue(NamedElement ne, Property property) {
        return PropertyUtils.getStringValue(ne, property);
    }
    
    /**
     * Keys are lowercase qualified property names. Only associations owned directly by the element
     * are read, and values that convert to null are skipped, which Hashtable would reject anyway.
     */
    private Map<String, Expr> getParameters(NamedElement ne) {
        Map<String, Expr> map = new Hashtable<String, Expr>();
        for (PropertyAssociation pa : ne.getOwnedPropertyAssociations()) {
            String id = pa.getProperty().getQualifiedName().toLowerCase();
            PropertyExpression expr = PropertyUtils.getSimplePropertyValue(ne, pa.getProperty());
            Expr value = ExprUtils.propertyExpressionToExpr(expr);
            if (value != null) {
                map.put(id, value);
            }
        }
        return map;
    }
    
    /**
     * Each equation's left-hand side is declared as a program variable before the equation is
     * added.
     */
    private void addContractEquations(List<Equation> equations) {
        for (Equation eq : equations) {
            lustre.addVariable(eq.getLHS());
            lustre.addEquation(eq);
        }
    }
    
    private void createEquations() {
        createConnectionEquations();
        createVerificationEquations();
    }
    
    /**
     * Connections whose ends do not resolve to known port variables are logged and skipped.
     * Immediate timing copies the source, and delayed timing uses the previous source value.
     */
    private void createConnectionEquations() {
        for (PortConnection conn : root.getOwnedPortConnections()) {
            PortOccurence src = getPortOccurence(conn.getSource());
            PortOccurence dst = getPortOccurence(conn.getDestination());
            IdExpr srcId = variables.get(src);
            IdExpr dstId = variables.get(dst);
            
            if (srcId == null || dstId == null) {
                log.error("Invalid connection: " + conn.getName());
                continue;
            }
            
            EnumerationLiteral lit = PropertyUtils.getEnumLiteral(conn, Utils.COMMUNICATION_TIMING);
            if (lit.getName().equals("immediate")) {
                createInstantConnectionEquation(dstId, srcId);
            }
            else if (lit.getName().equals("delayed")) {
                createDelayedConnectionEquation(dstId, srcId);
            }
            else if (lit.getName().equals("sampled")) {
                // Sampled timing is delayed only between two subcomponent ports. When either end
                // is a root port (null context), it is immediate.
                if (src.context != null && dst.context != null) {
                    createDelayedConnectionEquation(dstId, srcId);
                }
                else {
                    createInstantConnectionEquation(dstId, srcId);
                }
            }
            else {
                log.error("Unknown connection timing value: " + lit.getName() + "\n");
            }
        }
    }
    
    /**
     * Ends that are not connected elements yield null; for root ports the context is null,
     * matching how the variables were keyed.
     */
    private PortOccurence getPortOccurence(AbstractConnectionEnd end) {
        if (!(end instanceof ConnectedElement)) {
            return null;
        }
        ConnectedElement ce = (ConnectedElement) end;
        return new PortOccurence(ce.getContext(), ce.getConnectionEnd());
    }
    
    private void createInstantConnectionEquation(IdExpr dst, IdExpr src) {
        lustre.addEquation(new Equation(dst, src));
    }
    
    /**
     * Produces dst = default -> pre src, so dst holds its type's default at the first step and at
     * step n+1 equals src at step n.
     */
    private void createDelayedConnectionEquation(IdExpr dst, IdExpr src) {
        Expr rhs = new BinaryExpr(dst.getType().getDefaultValue(), BinaryOp.ARROW, new UnaryExpr(UnaryOp.PRE, src));
        lustre.addEquation(new Equation(dst, rhs));
    }
    
    /**
     * Each subcomponent's assumption is checked under the root facts, the root assumption, and the
     * guarantees of every subcomponent outside its output closure. The closure includes the
     * subcomponent itself and everything reachable from its outputs. For example, with connections
     * A→B→C, checking B excludes B and C and uses only A's guarantee. The system guarantee is then
     * checked using all subcomponent guarantees.
     */
    private void createVerificationEquations() {
        for (Subcomponent sub : root.getOwnedSubcomponents()) {
            if (assumptions.containsKey(sub)) {
                List<Expr> localAssumptions = new ArrayList<Expr>();
                localAssumptions.add(rootFacts);
                localAssumptions.add(rootAssumption);
                List<Subcomponent> dependencies = new ArrayList<Subcomponent>();
                dependencies.addAll(root.getOwnedSubcomponents());
                dependencies.removeAll(getOutputClosure(sub));
                for (Subcomponent dep : dependencies) {
                    localAssumptions.add(guarantees.get(dep));
                }
                createVerificationEquation("Assumptions for " + sub.getName(), sub, localAssumptions, assumptions.get(sub));
            }
        }
        if (rootGuarantee != null) {
            List<Expr> localAssumptions = new ArrayList<Expr>();
            localAssumptions.add(rootFacts);
            localAssumptions.add(rootAssumption);
            for (Subcomponent sub : root.getOwnedSubcomponents()) {
                localAssumptions.add(guarantees.get(sub));
            }
            createVerificationEquation("System level guarantees", root, localAssumptions, rootGuarantee);
        }
    }
    
    /**
     * The history variable is true at step n exactly when every non-null assumption held at each
     * step from 0 to n, because it ANDs them onto true -> pre history. The check requires that
     * history implies the guarantee at every step.
     */
    private void createVerificationEquation(String text, NamedElement element, List<Expr> assumptions, Expr guarantee) {
        // Named from the sanitized element name, e.g. "__nav_history" for element "nav".
        IdExpr history = new IdExpr("__" + sanitizeName(element.getName()) + "_history", new BoolType());
        lustre.addVariable(history);
        Expr rhs = new BinaryExpr(new BoolExpr(true), BinaryOp.ARROW, new UnaryExpr(UnaryOp.PRE, history));
        for (Expr assumption : assumptions) {
            if (assumption != null) {
                rhs = new BinaryExpr(assumption, BinaryOp.AND, rhs);
            }
        }
        lustre.addEquation(new Equation(history, rhs));
        lustre.addCheck(text, new BinaryExpr(history, BinaryOp.IMPLIES, guarantee));
    }
    
    /**
     * Depth-first walk over all of the root's connections, starting from sub and following each
     * connection whose source context is the current subcomponent. Only subcomponent destinations
     * are followed, and the result always includes sub itself. A subcomponent pushed twice before
     * being popped appears twice, which the caller's removeAll tolerates.
     */
    private List<Subcomponent> getOutputClosure(Subcomponent sub) {
        List<Subcomponent> result = new ArrayList<Subcomponent>();
        Stack<Subcomponent> stack = new Stack<Subcomponent>();
        stack.push(sub);
        while (!stack.empty()) {
            Subcomponent curr = stack.pop();
            result.add(curr);
            for (Connection conn : root.getOwnedConnections()) {
                if (getPortOccurence(conn.getSource()).context == curr) {
                    Context dst = getPortOccurence(conn.getDestination()).context;
                    if (dst instanceof Subcomponent) {
                        Subcomponent next = (Subcomponent) dst;
                        if (!result.contains(next)) {
                            stack.add(next);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Type errors are only logged; construction still goes on to convert the program.
     */
    private void checkTypes() {
        for (String error : lustre.checkTypes()) {
            log.error(error);
        }
    }
    
    /**
     * Prefixes the program text with a Lustre comment line naming the root's qualified name.
     */
    public String generate() {
        String header = "-- Verification for " + root.getQualifiedName() + "\n";
        return header + lustre.toText();
    }
    
    /**
     * Maps each generated identifier to the name recorded at creation, e.g. "nav_alt" to
     * "nav.alt", so results can be reported in AADL terms.
     */
    public Map<String, String> getOriginalNameMap() {
        Map<String, String> result = new Hashtable<String, String>();
        for (IdExpr v : lustre.getVariables()) {
            result.put(v.getId(), v.getOriginalName());
        }
        return result;
    }
}
