/*
 * Wraps one AADL instance object as a value, giving it equality and hashing by that instance and a
 * dotted path name for display.
 */
package com.galtebex.atc.meta.lute;

import org.osate.aadl2.NamedElement;
import org.osate.aadl2.instance.InstanceObject;

public class AADLVal extends Val
{
    private final InstanceObject aadl;
    
    public AADLVal(InstanceObject inst) {
        super();
        this.aadl = inst;
    }
    
    @Override
    public InstanceObject getAADL() {
        return aadl;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof AADLVal) {
            AADLVal oAV = (AADLVal)o;
            return getAADL().equals(oAV.getAADL());
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return aadl.hashCode();
    }
    
    @Override
    public String toString() {
        // Builds the name by prefixing owner names until the next owner is the top-level element.
        // For example, a in b in root c (c has no owner) gives "b.a", so the root's own name is
        // never included.
        StringBuilder result = new StringBuilder();
        result.append(aadl.getName());
        NamedElement curr = aadl;
        while (curr.getOwner() instanceof NamedElement && curr.getOwner().getOwner() != null) {
            curr = (NamedElement) curr.getOwner();
            result.insert(0, ".");
            result.insert(0, curr.getName());
        }
        return result.toString();
    }
}
