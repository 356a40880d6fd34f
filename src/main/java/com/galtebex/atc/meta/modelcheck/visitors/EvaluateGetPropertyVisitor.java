/*
 * A visitor, applied bottom-up through Expr.accept, that turns get_property references into the
 * literal value found on one AADL element. Every other expression is returned unchanged.
 */
package com.galtebex.atc.meta.modelcheck.visitors;

import com.galtebex.atc.meta.modelcheck.KindException;
import com.galtebex.atc.meta.modelcheck.syntax.Expr;
import com.galtebex.atc.meta.modelcheck.syntax.ExprUtils;
import com.galtebex.atc.meta.modelcheck.syntax.GetPropertyExpr;

import java.util.function.UnaryOperator;

import org.osate.aadl2.NamedElement;
import org.osate.aadl2.PropertyAssociation;
import org.osate.xtext.aadl2.properties.util.PropertyUtils;

/**
 * Replaces get_property(Set::Name) by the value of that property among the element's own property
 * associations. A missing or untranslatable value throws KindException.
 */
public class EvaluateGetPropertyVisitor implements UnaryOperator<Expr>
{
    private final NamedElement element;
    
    public EvaluateGetPropertyVisitor(NamedElement element)
    {
        this.element = element;
    }
    
    @Override
    public Expr apply(Expr expr) {
        if (!(expr instanceof GetPropertyExpr)) {
            return expr;
        }
        String name = ((GetPropertyExpr) expr).getName();
        // Only associations owned by the element itself are scanned. Names are compared ignoring
        // case, so "my::gain" finds My::Gain.
        for (PropertyAssociation pa : element.getOwnedPropertyAssociations()) {
            if (pa.getProperty().getQualifiedName().equalsIgnoreCase(name)) {
                // The value is looked up on the element for that property and then converted. A
                // null conversion does not end the search, so a later association with the same
                // name may still match.
                Expr value = ExprUtils.propertyExpressionToExpr(PropertyUtils.getSimplePropertyValue(element, pa.getProperty()));
                if (value != null) {
                    return value;
                }
            }
        }
        // E.g. get_property(My::Unset) on subcomponent a throws "Property My::Unset has no value
        // on a".
        throw new KindException("Property " + name + " has no value on " + element.getName());
    }
}
