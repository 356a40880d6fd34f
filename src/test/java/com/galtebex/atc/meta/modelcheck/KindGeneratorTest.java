/*
 * Runs KindGenerator on an AADL model built in memory and checks the generated Lustre text with
 * regular expressions. The model is a system Sys.impl with two Unit subcomponents, a and b, plus
 * their contracts, facts, properties and timed connections. Errors the generator logs are
 * collected in a list, so tests can assert on both thrown KindExceptions and logged messages. Two
 * tests build Program objects directly, to check type errors and the flattening of records into
 * one variable per field.
 */
package com.galtebex.atc.meta.modelcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galtebex.atc.meta.Logger;
import com.galtebex.atc.meta.Utils;
import com.galtebex.atc.meta.sysml2aadl.PivotCategory;
import com.galtebex.atc.meta.sysml2aadl.TranslatorUtils;

import com.galtebex.atc.meta.modelcheck.syntax.BinaryExpr;
import com.galtebex.atc.meta.modelcheck.syntax.BinaryOp;
import com.galtebex.atc.meta.modelcheck.syntax.BoolExpr;
import com.galtebex.atc.meta.modelcheck.syntax.BoolType;
import com.galtebex.atc.meta.modelcheck.syntax.Equation;
import com.galtebex.atc.meta.modelcheck.syntax.IdExpr;
import com.galtebex.atc.meta.modelcheck.syntax.IntExpr;
import com.galtebex.atc.meta.modelcheck.syntax.IntType;
import com.galtebex.atc.meta.modelcheck.syntax.Program;
import com.galtebex.atc.meta.modelcheck.syntax.RealExpr;
import com.galtebex.atc.meta.modelcheck.syntax.RealType;
import com.galtebex.atc.meta.modelcheck.syntax.RecordAccessExpr;
import com.galtebex.atc.meta.modelcheck.syntax.RecordType;
import com.galtebex.atc.meta.modelcheck.syntax.UnaryExpr;
import com.galtebex.atc.meta.modelcheck.syntax.UnaryOp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.osate.aadl2.ComponentImplementation;
import org.osate.aadl2.ComponentType;
import org.osate.aadl2.Context;
import org.osate.aadl2.DataImplementation;
import org.osate.aadl2.DataPort;
import org.osate.aadl2.DataSubcomponentType;
import org.osate.aadl2.EnumerationLiteral;
import org.osate.aadl2.IntegerLiteral;
import org.osate.aadl2.NamedElement;
import org.osate.aadl2.PortConnection;
import org.osate.aadl2.PropertyExpression;
import org.osate.aadl2.RealLiteral;
import org.osate.aadl2.StringLiteral;
import org.osate.aadl2.Subcomponent;
import org.osate.aadl2.impl.ConnectedElementImpl;
import org.osate.aadl2.impl.PackageSectionImpl;
import org.osate.aadl2.impl.PropertyAssociationImpl;
import org.osate.aadl2.impl.PropertyImpl;

public class KindGeneratorTest
{
    /**
     * The contract of Unit. It uses a local equation, the parameter My::Offset,
     * get_property(My::Gain) and the record field pos.x. Tests replace parts of it to cause
     * errors.
     */
    private static final String UNIT_CONTRACT = "assume inp >= 0 and gain > 0.0;\n"
            + "eq twice : int = inp + inp;\n"
            + "guarantee outp = twice + My::Offset;\n"
            + "guarantee ok = (gain > get_property(My::Gain)) and pos.x >= 0;";
    /**
     * Facts of Sys.impl, naming ports of the subcomponents, including the nested field b.pos.ok.
     */
    private static final String FACTS = "a.gain > 1.5; b.pos.ok or b.inp > 0;";
    
    /**
     * Every type and implementation is created in this section, whose name appears in the header
     * "Plant::Sys.impl".
     */
    private final PackageSectionImpl pkg = new PackageSectionImpl("Plant");
    /**
     * Ports keyed by "Type.port", e.g. "Unit.inp", so connect can look up the feature that build
     * declared.
     */
    private final Map<String, DataPort> ports = new HashMap<String, DataPort>();
    private final List<String> errors = new ArrayList<String>();
    /**
     * Only error messages are captured into errors.
     */
    private final Logger log = new Logger() {
        @Override
        public void error(String message) {
            errors.add(message);
        }
    };
    private Subcomponent a;
    private Subcomponent b;
    
    /**
     * Sys.impl holds a and b of type Unit (ports inp, outp: Integer, ok: Boolean, gain: Real,
     * pos: Pos.impl with fields X: Integer, Ok: Boolean); Sys.inp -> a.inp (sampled), a.outp ->
     * b.inp (delayed), a.pos -> b.pos (sampled), a.ok -> b.ok (immediate), b.outp -> Sys.outp.
     */
    private ComponentImplementation build(String unitContract, String facts) {
        // Data types named Boolean, Integer and Real. The expected output declares ports of these
        // types as bool, int and real.
        DataSubcomponentType bool = dataType("Boolean"), integer = dataType("Integer"), real = dataType("Real");
        // Pos.impl has the subcomponents X and Ok, so the port pos is a record. The expected names
        // a_pos_x and a_pos_ok show it is flattened, with lower-case field names.
        DataImplementation pos = (DataImplementation) TranslatorUtils.createOwnedImplementation(pkg, PivotCategory.DATA);
        pos.setName("Pos.impl");
        field(pos, "X", integer);
        field(pos, "Ok", bool);
        ComponentType unit = type("Unit", unitContract);
        port(unit, "inp", integer);
        port(unit, "outp", integer);
        port(unit, "ok", bool);
        port(unit, "gain", real);
        port(unit, "pos", (DataSubcomponentType) pos);
        ComponentType sysType = type("Sys", "assume inp >= 0; guarantee outp >= 0;");
        port(sysType, "inp", integer);
        port(sysType, "outp", integer);
        ComponentImplementation sys = TranslatorUtils.createOwnedImplementation(pkg, PivotCategory.SYSTEM);
        sys.setName("Sys.impl");
        sys.setType(sysType);
        set(sys, Utils.FACTS, new StringLiteral(facts));
        // Offsets 1 and 2 tell the guarantees of a and b apart: the expected text has "twice__N +
        // 1" for a_outp and "+ 2" for b_outp. Both subcomponents get My::Gain 0.5.
        a = subcomponent(sys, "a", unit, 1);
        b = subcomponent(sys, "b", unit, 2);
        // A null context stands for Sys.impl's own port.
        connect(sys, null, "Sys.inp", a, "Unit.inp", null);
        // Expected to give b_inp = (0 -> (pre a_outp)), where 0 is the int default at the first
        // step.
        connect(sys, a, "Unit.outp", b, "Unit.inp", "delayed");
        connect(sys, a, "Unit.pos", b, "Unit.pos", null);
        connect(sys, a, "Unit.ok", b, "Unit.ok", "immediate");
        connect(sys, b, "Unit.outp", null, "Sys.outp", null);
        return sys;
    }
    
    private DataSubcomponentType dataType(String name) {
        ComponentType type = TranslatorUtils.createOwnedType(pkg, PivotCategory.DATA);
        type.setName(name);
        return (DataSubcomponentType) type;
    }
    
    private void field(DataImplementation record, String name, DataSubcomponentType type) {
        Subcomponent field = TranslatorUtils.createOwnedSubcomponent(record, PivotCategory.DATA);
        field.setName(name);
        TranslatorUtils.setSubcomponentType(field, (ComponentType) type);
    }
    
    private ComponentType type(String name, String contract) {
        ComponentType type = TranslatorUtils.createOwnedType(pkg, PivotCategory.SYSTEM);
        type.setName(name);
        set(type, Utils.CONTRACT, new StringLiteral(contract));
        return type;
    }
    
    private void port(ComponentType type, String name, DataSubcomponentType data) {
        DataPort port = TranslatorUtils.createOwnedDataPort(type);
        port.setName(name);
        port.setDataFeatureClassifier(data);
        ports.put(type.getName() + "." + name, port);
    }
    
    /**
     * Each subcomponent carries My::Offset and My::Gain as owned property associations, which is
     * where EvaluateGetPropertyVisitor looks.
     */
    private Subcomponent subcomponent(ComponentImplementation sys, String name, ComponentType type, long offset) {
        Subcomponent sub = TranslatorUtils.createOwnedSubcomponent(sys, PivotCategory.SYSTEM);
        sub.setName(name);
        TranslatorUtils.setSubcomponentType(sub, type);
        set(sub, new PropertyImpl("My", "Offset", null), new IntegerLiteral(offset));
        set(sub, new PropertyImpl("My", "Gain", null), new RealLiteral(0.5));
        return sub;
    }
    
    /**
     * Each end of the connection is a ConnectedElementImpl of a context and a port. A null timing
     * adds no Communication timing property.
     */
    private void connect(ComponentImplementation sys, Context from, String source, Context to, String destination, String timing) {
        PortConnection conn = sys.createOwnedPortConnection();
        conn.setSource(new ConnectedElementImpl(from, ports.get(source)));
        conn.setDestination(new ConnectedElementImpl(to, ports.get(destination)));
        if (timing != null) {
            set(conn, Utils.COMMUNICATION_TIMING, new EnumerationLiteral(timing));
        }
    }
    
    private static void set(NamedElement element, org.osate.aadl2.Property property, PropertyExpression value) {
        element.getOwnedPropertyAssociations().add(new PropertyAssociationImpl(property, value));
    }
    
    /**
     * Each call builds a new model in the same package and the same ports map. errors keeps every
     * message until it is cleared.
     */
    private String generate(String unitContract, String facts) {
        return new KindGenerator(build(unitContract, facts), log).generate();
    }
    
    /** The right-hand side of the equation that defines id. */
    private static String equation(String text, String id) {
        // Matches a whole equation line "\n  id = rhs;\n". The id is quoted, and . does not cross
        // line ends, so rhs is the rest of that line before its final ";".
        Matcher m = Pattern.compile("\n  " + Pattern.quote(id) + " = (.*);\n").matcher(text);
        assertTrue(id + " is defined", m.find());
        return m.group(1);
    }
    
    @Test
    public void generatesOneKindNodeForTheSystem() {
        String text = generate(UNIT_CONTRACT, FACTS);
        assertTrue(errors.toString(), errors.isEmpty());
        assertTrue(text.startsWith("-- Verification for Plant::Sys.impl\nnode main(\n"));
        // Inputs lie between the first "(" and ") returns ();". Locals lie between "\nvar\n" (5
        // characters, hence the +5) and "\nlet\n".
        String inputs = text.substring(text.indexOf("(") + 1, text.indexOf(") returns ();"));
        String locals = text.substring(text.indexOf("\nvar\n") + 5, text.indexOf("\nlet\n"));
        Set<String> declared = new HashSet<String>();
        // Splitting on an optional ";" before each line end also handles the last input, which has
        // no ";".
        for (String declaration : (inputs + ";\n" + locals).split(";?\n")) {
            if (!declaration.isBlank()) {
                // Set.add returns false for a repeat, so each name must be declared only once
                // across inputs and locals.
                assertTrue("declared once: " + declaration, declared.add(declaration.trim().split(" : ")[0]));
            }
        }
        assertTrue(declared.containsAll(List.of("inp", "a_pos_x", "a_pos_ok", "b_gain", "__a_history")));
        for (String local : locals.split("\n")) {
            String id = local.trim().split(" : ")[0];
            // With limit -1 trailing pieces are kept, so the number of pieces minus one counts the
            // occurrences of "\n  id = " exactly. Each local must have one definition.
            assertEquals("defined once: " + id, 1, text.split("\n  " + Pattern.quote(id) + " = ", -1).length - 1);
        }
        for (String input : inputs.split(";?\n")) {
            // No input may also be defined by an equation.
            assertFalse(input, !input.isBlank() && text.contains("\n  " + input.trim().split(" : ")[0] + " = "));
        }
        assertEquals("(0 -> (pre a_outp))", equation(text, "b_inp"));
        // Three properties are expected: the assumption checks of a and b, and the system level
        // guarantees.
        assertEquals(3, text.split("--%PROPERTY ").length - 1);
        // a's assumptions are checked under a's history, with the two conjuncts parenthesized.
        assertTrue(text.contains("\n  -- Assumptions for a\n  __check_1 = (__a_history => ((a_inp >= 0) and (a_gain > 0.0)));\n  --%PROPERTY __check_1;\n"));
        assertTrue(text.contains("-- Assumptions for b\n") && text.contains("-- System level guarantees\n"));
        // The local twice is defined once per subcomponent. The back reference in (?!\1 ) makes
        // b's number differ from a's, e.g. twice__1 and twice__2.
        assertTrue(Pattern.compile("\n  twice__(\\d+) = \\(a_inp \\+ a_inp\\);\n  twice__(?!\\1 )\\d+ = \\(b_inp \\+ b_inp\\);").matcher(text).find());
    }
    
    @Test
    public void syntaxErrorsAndUnknownNamesNameTheElement() {
        // Each row holds a contract, the facts, the element named in the thrown message, and the
        // text expected in the first logged error. The last row names subcomponent c, which
        // Sys.impl does not have.
        String[][] cases = { { "assume inp >= ;", FACTS, "contract for a", "no viable alternative" },
                { "assume inp >= 0; #", FACTS, "contract for a", "no viable alternative at character '#'" },
                { "guarantee outp = nothere;", FACTS, "contract for a", "unknown name nothere" },
                { UNIT_CONTRACT, "a.gain > 1.5; c.gain > 0.0;", "facts for Sys.impl", "unknown name c" } };
        for (String[] c : cases) {
            // Cleared for each row so that errors.get(0) belongs to this case.
            errors.clear();
            try {
                generate(c[0], c[1]);
                fail(c[0] + c[1]);
            }
            catch (KindException e) {
                // The thrown message names only the element; the details come from the log.
                assertEquals("Parse error in " + c[2], e.getMessage());
                assertTrue(errors.toString(), errors.get(0).contains(c[3]));
            }
        }
    }
    
    @Test
    public void typeErrorsGiveOneMessageEach() {
        Program program = new Program();
        IdExpr x = new IdExpr("x", new IntType());
        // The third argument is the name that messages use: errors for ok say "sub.ok", while
        // errors for x say "x".
        IdExpr ok = new IdExpr("ok", new BoolType(), "sub.ok");
        program.addVariable(x);
        program.addVariable(ok);
        // x, an int, is defined by true, and the next equation gives "and" an int operand. The
        // third equation, -(pre x), is well typed and gives no message, and neither does the check
        // "Fine".
        program.addEquation(new Equation(x, new BoolExpr(true)));
        program.addEquation(new Equation(ok, new BinaryExpr(x, BinaryOp.AND, new UnaryExpr(UnaryOp.NOT, ok))));
        program.addEquation(new Equation(x, new UnaryExpr(UnaryOp.NEGATIVE, new UnaryExpr(UnaryOp.PRE, x))));
        program.addCheck("Check x", x);
        // BigDecimal.ONE prints as "1.0", as the expected message shows.
        program.addCheck("Check ok", new BinaryExpr(new RealExpr(BigDecimal.ONE), BinaryOp.LESS, new IntExpr(2)));
        program.addCheck("Fine", new BinaryExpr(ok, BinaryOp.IMPLIES, new BinaryExpr(x, BinaryOp.GREATEREQUAL, new IntExpr(0))));
        // checkTypes reports one message for each bad equation or check, in the order they were
        // added.
        assertEquals(List.of("Type error in x: int variable defined by bool expression true",
                "Type error in sub.ok: operator and does not take int and bool in (x and (not ok))",
                "Type error in Check x: bool variable defined by int expression x",
                "Type error in Check ok: operator < does not take real and int in (1.0 < 2)"), program.checkTypes());
        
        // Mixing the int inp with the real gain in twice is expected to give two logged errors,
        // the first naming a's variables.
        generate(UNIT_CONTRACT.replace("inp + inp", "inp + gain"), FACTS);
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).startsWith("Type error in twice: operator + does not take int and real in (a_inp + a_gain)"));
    }
    
    @Test
    public void recordsBecomeOneVariablePerField() {
        RecordType pos = new RecordType();
        // Field names are lower-cased, so later access uses "x" and the flattened names end in _x
        // and _ok.
        pos.addField("X", new IntType());
        pos.addField("Ok", new BoolType());
        RecordType outer = new RecordType();
        outer.addField("p", pos);
        outer.addField("n", new RealType());
        // r carries the name "sub.r", which its flattened variables extend to "sub.r.p.x". s has
        // no such name, so it gets "s.p.x".
        IdExpr r = new IdExpr("r", outer, "sub.r");
        IdExpr s = new IdExpr("s", outer);
        Program program = new Program();
        program.addVariable(r);
        program.addVariable(s);
        // The record default -> pre r splits into one equation per field, with the defaults 0,
        // false and 0.0.
        program.addEquation(new Equation(s, new BinaryExpr(outer.getDefaultValue(), BinaryOp.ARROW, new UnaryExpr(UnaryOp.PRE, r))));
        // Record equality becomes the conjunction of per-field equalities, in field order.
        program.addCheck("same", new BinaryExpr(r, BinaryOp.EQUAL, s));
        program.addCheck("field", new BinaryExpr(new RecordAccessExpr(new RecordAccessExpr(r, "p"), "x"), BinaryOp.NOTEQUAL, new IntExpr(0)));
        assertEquals(List.of(), program.checkTypes());
        program.convertToKind();
        List<String> names = new ArrayList<String>();
        for (IdExpr v : program.getVariables()) {
            names.add(v.getId() + "/" + v.getOriginalName() + "/" + v.getType());
        }
        // The fields of r come first, then those of s, then one __check_N per check, numbered in
        // order and keeping the check label as the original name.
        assertEquals(List.of("r_p_x/sub.r.p.x/int", "r_p_ok/sub.r.p.ok/bool", "r_n/sub.r.n/real", "s_p_x/s.p.x/int",
                "s_p_ok/s.p.ok/bool", "s_n/s.n/real", "__check_1/same/bool", "__check_2/field/bool"), names);
        String text = program.toText();
        assertEquals("(0 -> (pre r_p_x))", equation(text, "s_p_x"));
        assertEquals("(false -> (pre r_p_ok))", equation(text, "s_p_ok"));
        assertEquals("(0.0 -> (pre r_n))", equation(text, "s_n"));
        assertEquals("(((r_p_x = s_p_x) and (r_p_ok = s_p_ok)) and (r_n = s_n))", equation(text, "__check_1"));
        assertEquals("(r_p_x <> 0)", equation(text, "__check_2"));
        // Only r's fields are inputs, since only s is defined by an equation. The last input has
        // no ";".
        assertTrue(text.contains("node main(\n  r_p_x : int;\n  r_p_ok : bool;\n  r_n : real\n) returns ();"));
    }
    
    @Test
    public void parametersAndGetPropertyTakeTheSubcomponentsValues() {
        String text = generate(UNIT_CONTRACT, FACTS);
        // In Sys.impl's history variable the dot of the name becomes an underscore. It holds each
        // subcomponent's guarantees, with My::Offset replaced by 1 or 2 and get_property(My::Gain)
        // replaced by 0.5.
        String system = equation(text, "__Sys_impl_history");
        assertTrue(system, system.matches(".*\\(a_outp = \\(twice__\\d+ \\+ 1\\)\\).*\\(a_ok = \\(a_gain > 0\\.5\\)\\).*"));
        assertTrue(system, system.matches(".*\\(b_outp = \\(twice__\\d+ \\+ 2\\)\\).*\\(b_ok = \\(b_gain > 0\\.5\\)\\).*"));
        
        // An unset parameter is logged, not thrown. errors is not cleared first, so get(0) relies
        // on the first generate logging nothing.
        generate(UNIT_CONTRACT.replace("My::Offset", "My::Unset"), FACTS);
        assertTrue(errors.toString(), errors.get(0).endsWith("Parameter My::Unset has no value"));
        try {
            // An unset get_property throws instead, and the message names subcomponent a.
            generate(UNIT_CONTRACT.replace("My::Gain", "My::Unset"), FACTS);
            fail();
        }
        catch (KindException e) {
            assertEquals("Property My::Unset has no value on a", e.getMessage());
        }
    }
    
    @Test
    public void connectionTimingsDecideBetweenSameStepAndPreviousStep() {
        String text = generate(UNIT_CONTRACT, FACTS);
        // a_inp comes straight from the system input. b_pos_x takes a_pos_x one step late. The
        // immediate a.ok arrives in the same step, and outp copies b_outp.
        assertEquals("inp", equation(text, "a_inp"));
        assertEquals("(0 -> (pre a_outp))", equation(text, "b_inp"));
        assertEquals("(0 -> (pre a_pos_x))", equation(text, "b_pos_x"));
        assertEquals("a_ok", equation(text, "b_ok"));
        assertEquals("b_outp", equation(text, "outp"));
    }
    
    @Test
    public void assumptionCheckLeavesOutDownstreamGuarantees() {
        String text = generate(UNIT_CONTRACT, FACTS);
        // a's history holds no outp guarantee of either a or b.
        String historyOfA = equation(text, "__a_history");
        String historyOfB = equation(text, "__b_history");
        assertFalse(historyOfA, historyOfA.contains("a_outp =") || historyOfA.contains("b_outp ="));
        // b's history holds a's outp guarantee, which is upstream of b, but not b's own.
        assertTrue(historyOfB, historyOfB.contains("(a_outp =") && !historyOfB.contains("b_outp ="));
        // __check_2 checks b's assumptions under b's history.
        assertEquals("(__b_history => ((b_inp >= 0) and (b_gain > 0.0)))", equation(text, "__check_2"));
    }
}
