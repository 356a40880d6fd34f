/*
 * Checks AADLVal's printed form and equality on a three-level instance tree: r, then c, then p.
 */
package com.galtebex.atc.meta.lute;

import static org.junit.Assert.*;

import org.junit.Test;
import org.osate.aadl2.instance.InstanceObject;
import org.osate.aadl2.instance.impl.InstanceObjectImpl;

public class AADLValTest
{
    /**
     * Each InstanceObjectImpl is given its name and its parent, which builds the chain r > c > p.
     */
    private final InstanceObject root = new InstanceObjectImpl("r", null);
    private final InstanceObject component = new InstanceObjectImpl("c", root);
    private final InstanceObject port = new InstanceObjectImpl("p", component);

    @Test
    public void dottedPathLeavesOutTheRoot()
    {
        // The root's name is left out of the path of its descendants.
        assertEquals("c.p", new AADLVal(port).toString());
        assertEquals("c", new AADLVal(component).toString());
        // The root on its own still prints its own name.
        assertEquals("r", new AADLVal(root).toString());
    }

    @Test
    public void equalOnlyForTheSameInstanceObject()
    {
        assertEquals(new AADLVal(port), new AADLVal(port));
        assertEquals(new AADLVal(port).hashCode(), new AADLVal(port).hashCode());
        // A different object with the same name and parent is not enough for equality.
        assertNotEquals(new AADLVal(port), new AADLVal(new InstanceObjectImpl("p", component)));
        // A value is not equal to the string of its path either.
        assertNotEquals(new AADLVal(port), "c.p");
    }
}
