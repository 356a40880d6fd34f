// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2.impl;

import org.osate.aadl2.ConnectedElement;
import org.osate.aadl2.ConnectionEnd;
import org.osate.aadl2.Context;

public class ConnectedElementImpl implements ConnectedElement
{
    private final Context context;
    private final ConnectionEnd end;

    /** The context is the subcomponent, or null for the implementation's own port. */
    public ConnectedElementImpl(Context context, ConnectionEnd end)
    {
        this.context = context;
        this.end = end;
    }

    public Context getContext() { return context; }

    public ConnectionEnd getConnectionEnd() { return end; }
}
