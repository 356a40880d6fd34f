package com.galtebex.atc.meta.lute;

import org.osate.aadl2.instance.InstanceObject;

/**
 * A value of the LUTE language. AADLVal holds an AADL instance object.
 */
public abstract class Val
{
    public abstract InstanceObject getAADL();
}
