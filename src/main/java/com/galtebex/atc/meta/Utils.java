package com.galtebex.atc.meta;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.osate.aadl2.EnumerationLiteral;
import org.osate.aadl2.Property;
import org.osate.aadl2.impl.PropertyImpl;

public class Utils
{
    /** Assume-guarantee contract text (PSL) of a component. */
    public static final Property CONTRACT = new PropertyImpl("ATC_Meta", "Contract", null);
    
    /** Facts text (PSL) of a component implementation. */
    public static final Property FACTS = new PropertyImpl("ATC_Meta", "Facts", null);
    
    /** AADL's standard Communication_Properties::Timing, whose default is sampled. */
    public static final Property COMMUNICATION_TIMING =
            new PropertyImpl("Communication_Properties", "Timing", new EnumerationLiteral("sampled"));
    
    /**
     * Opens a file dialog on the shell, showing files that match the filter extension, for example
     * "*.EAP". Returns the chosen path, or null when the dialog is cancelled.
     */
    public static String promptFile(Shell shell, String filterExtension) {
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        dialog.setFilterExtensions(new String[] { filterExtension });
        return dialog.open();
    }
    
    /**
     * Returns the members of the collection that are instances of the class, in their order.
     */
    public static <T> Collection<T> filterSubclass(Collection<?> collection, Class<T> cls) {
        Collection<T> result = new ArrayList<T>();
        for (Object o : collection) {
            if (cls.isInstance(o)) {
                result.add(cls.cast(o));
            }
        }
        return result;
    }
}
