// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2.instance.impl;

import org.osate.aadl2.impl.NamedElementImpl;
import org.osate.aadl2.instance.InstanceObject;

public class InstanceObjectImpl extends NamedElementImpl implements InstanceObject
{
    /** The root instance has a null owner. */
    public InstanceObjectImpl(String name, InstanceObject owner)
    {
        this.name = name;
        this.owner = owner;
    }
}
