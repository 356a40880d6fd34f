package com.galtebex.atc.meta.modelcheck;

import java.util.Objects;

import org.osate.aadl2.ConnectionEnd;
import org.osate.aadl2.Context;

/** A port as seen from one context (a subcomponent, or null for the root's own port); equal by value. */
public class PortOccurence
{
    public final Context context;
    private final ConnectionEnd port;
    
    public PortOccurence(Context context, ConnectionEnd port)
    {
        this.context = context;
        this.port = port;
    }
    
    @Override
    public boolean equals(Object other) {
        return other instanceof PortOccurence && Objects.equals(context, ((PortOccurence) other).context)
                && Objects.equals(port, ((PortOccurence) other).port);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(context, port);
    }
}
