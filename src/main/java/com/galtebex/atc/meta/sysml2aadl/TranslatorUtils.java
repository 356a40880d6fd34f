/*
 * Builds pieces of an AADL model inside an OSATE package section and offers small path and
 * file-prompt helpers. A caller first creates a component type or implementation for a
 * PivotCategory, which is turned into an EMF EClass and handed to the package section. It then
 * adds features or subcomponents, choosing the creation method by the classifier's concrete kind.
 * Finally it links each subcomponent to a classifier of the matching kind with
 * setSubcomponentType. Category or kind pairs that AADL or this code does not allow yield null, or
 * no change for the setter, rather than an exception.
 */
package com.galtebex.atc.meta.sysml2aadl;

import com.galtebex.atc.meta.Utils;

import java.util.Collection;

import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.swt.widgets.Shell;
import org.osate.aadl2.Aadl2Factory;
import org.osate.aadl2.Aadl2Package;
import org.osate.aadl2.AbstractImplementation;
import org.osate.aadl2.AbstractType;
import org.osate.aadl2.BusAccess;
import org.osate.aadl2.BusClassifier;
import org.osate.aadl2.BusImplementation;
import org.osate.aadl2.BusSubcomponent;
import org.osate.aadl2.BusType;
import org.osate.aadl2.Classifier;
import org.osate.aadl2.ComponentClassifier;
import org.osate.aadl2.ComponentImplementation;
import org.osate.aadl2.ComponentType;
import org.osate.aadl2.DataAccess;
import org.osate.aadl2.DataClassifier;
import org.osate.aadl2.DataImplementation;
import org.osate.aadl2.DataPort;
import org.osate.aadl2.DataSubcomponent;
import org.osate.aadl2.DeviceClassifier;
import org.osate.aadl2.DeviceImplementation;
import org.osate.aadl2.DeviceSubcomponent;
import org.osate.aadl2.DeviceType;
import org.osate.aadl2.MemoryClassifier;
import org.osate.aadl2.MemoryImplementation;
import org.osate.aadl2.MemorySubcomponent;
import org.osate.aadl2.MemoryType;
import org.osate.aadl2.PackageSection;
import org.osate.aadl2.ProcessClassifier;
import org.osate.aadl2.ProcessImplementation;
import org.osate.aadl2.ProcessSubcomponent;
import org.osate.aadl2.ProcessType;
import org.osate.aadl2.ProcessorClassifier;
import org.osate.aadl2.ProcessorImplementation;
import org.osate.aadl2.ProcessorSubcomponent;
import org.osate.aadl2.ProcessorType;
import org.osate.aadl2.Subcomponent;
import org.osate.aadl2.SubprogramType;
import org.osate.aadl2.SystemClassifier;
import org.osate.aadl2.SystemImplementation;
import org.osate.aadl2.SystemSubcomponent;
import org.osate.aadl2.SystemType;
import org.osate.aadl2.ThreadClassifier;
import org.osate.aadl2.ThreadGroupType;
import org.osate.aadl2.ThreadImplementation;
import org.osate.aadl2.ThreadSubcomponent;
import org.osate.aadl2.ThreadType;
import org.osate.aadl2.VirtualBusType;
import org.osate.aadl2.VirtualProcessorType;

/**
 * Holds only static helpers and keeps no per-call state; the single static field is read by every
 * EClass lookup and abstract-classifier factory method.
 */
public class TranslatorUtils {

    /**
     * Every aadl2Package.getXxx() call below goes through this package instance, taken from the
     * factory's singleton.
     */
    private static Aadl2Package aadl2Package = Aadl2Factory.eINSTANCE.getAadl2Package();

    /**
     * Delegates to Utils.promptFile with the filter pattern "*.EAP"; what comes back when the
     * dialog is cancelled depends on that method.
     */
    public static String promptRepositoryFile(Shell shell)
    {
        return Utils.promptFile(shell, "*.EAP");
    }

    /**
     * Parses the string as an Eclipse Path and drops its final segment, so "/models/sys.eap" gives
     * "/models"; the input file itself need not exist.
     */
    public static String getDirectory(String file)
    {
        return (new Path(file)).removeLastSegments(1).toString();
    }

    /**
     * Returns only the final path segment, so "/models/sys.eap" gives "sys.eap"; the directory
     * part is discarded.
     */
    public static String getFileName(String file)
    {
        return (new Path(file)).lastSegment();
    }

    /**
     * Strips only the extension of the last segment and keeps the directory, so "/models/sys.eap"
     * gives "/models/sys", unlike getFileName.
     */
    public static String removeExtension(String file)
    {
        return (new Path(file)).removeFileExtension().toString();
    }

    /**
     * Passes every owned member together with ComponentType.class to Utils.filterSubclass and
     * returns its result typed as ComponentType; implementations are picked out separately by
     * getOwnedImplementations.
     */
    public static Collection<ComponentType> getOwnedTypes(PackageSection pkg)
    {
        return Utils.filterSubclass(pkg.getOwnedMembers(), ComponentType.class);
    }

    public static Collection<ComponentImplementation> getOwnedImplementations(PackageSection pkg)
    {
        return Utils.filterSubclass(pkg.getOwnedMembers(), ComponentImplementation.class);
    }

    /**
     * The category picks the EClass through getType; for a category with no mapping, nothing is
     * created and null is returned, so callers must check before adding features.
     */
    public static ComponentType createOwnedType(PackageSection ap, PivotCategory category)
    {
        return (ComponentType) safeCreateOwnedClassifier(ap, getType(category));
    }

    /**
     * Guards the package section against a null EClass: an unmapped category returns null before
     * createOwnedClassifier is reached, so no element is added to the package.
     */
    private static Classifier safeCreateOwnedClassifier(PackageSection ap, EClass eclass)
    {
        if (eclass == null) {
            return null;
        }
        return ap.createOwnedClassifier(eclass);
    }

    /**
     * Unlike createOwnedType, this needs no PivotCategory and does not go through the null guard,
     * so a classifier is always requested from the package section.
     */
    public static ComponentType createOwnedAbstractType(PackageSection ap)
    {
        return (ComponentType) ap.createOwnedClassifier(aadl2Package.getAbstractType());
    }

    /**
     * Maps eight categories to their component-type EClasses. Any other PivotCategory value falls
     * to default and returns null. Keep this switch in step with getImplementation so every
     * category that gets a type also gets an implementation.
     */
    private static EClass getType(PivotCategory category)
    {
        switch (category) {
            case SYSTEM:
                return aadl2Package.getSystemType();
            case DATA:
                return aadl2Package.getDataType();
            case PROCESSOR:
                return aadl2Package.getProcessorType();
            case PROCESS:
                return aadl2Package.getProcessType();
            case THREAD:
                return aadl2Package.getThreadType();
            case MEMORY:
                return aadl2Package.getMemoryType();
            case BUS:
                return aadl2Package.getBusType();
            case DEVICE:
                return aadl2Package.getDeviceType();
            default:
                return null;
        }
    }

    /**
     * Mirrors createOwnedType but uses the implementation EClass; the new implementation is not
     * linked to any component type here, so that link has to be made elsewhere.
     */
    public static ComponentImplementation createOwnedImplementation(PackageSection ap, PivotCategory category)
    {
        return (ComponentImplementation) safeCreateOwnedClassifier(ap, getImplementation(category));
    }

    /**
     * Creates the abstract implementation directly, with no category lookup and no null guard,
     * matching createOwnedAbstractType.
     */
    public static ComponentImplementation createOwnedAbstractImplementation(PackageSection ap)
    {
        return (ComponentImplementation) ap.createOwnedClassifier(aadl2Package.getAbstractImplementation());
    }

    /**
     * Same eight categories as getType, each mapped to its implementation EClass; unmapped values
     * return null, which safeCreateOwnedClassifier turns into a null result.
     */
    private static EClass getImplementation(PivotCategory category)
    {
        switch (category) {
            case SYSTEM:
                return aadl2Package.getSystemImplementation();
            case DATA:
                return aadl2Package.getDataImplementation();
            case PROCESSOR:
                return aadl2Package.getProcessorImplementation();
            case PROCESS:
                return aadl2Package.getProcessImplementation();
            case THREAD:
                return aadl2Package.getThreadImplementation();
            case MEMORY:
                return aadl2Package.getMemoryImplementation();
            case BUS:
                return aadl2Package.getBusImplementation();
            case DEVICE:
                return aadl2Package.getDeviceImplementation();
            default:
                return null;
        }
    }

    /**
     * createOwnedDataPort is declared separately on each component-type interface, so the
     * classifier is cast to its concrete kind before the call. Kinds not in this chain, such as
     * data or subprogram types, any implementation, or null, return null and create nothing.
     */
    public static DataPort createOwnedDataPort(Classifier ct)
    {
        if (ct instanceof AbstractType) {
            AbstractType at = (AbstractType) ct;
            return at.createOwnedDataPort();
        } else if (ct instanceof BusType) {
            BusType bt = (BusType) ct;
            return bt.createOwnedDataPort();
        } else if (ct instanceof DeviceType) {
            DeviceType dt = (DeviceType) ct;
            return dt.createOwnedDataPort();
        } else if (ct instanceof MemoryType) {
            MemoryType mt = (MemoryType) ct;
            return mt.createOwnedDataPort();
        } else if (ct instanceof ProcessorType) {
            ProcessorType pt = (ProcessorType) ct;
            return pt.createOwnedDataPort();
        } else if (ct instanceof ProcessType) {
            ProcessType pt = (ProcessType) ct;
            return pt.createOwnedDataPort();
        } else if (ct instanceof SystemType) {
            SystemType st = (SystemType) ct;
            return st.createOwnedDataPort();
        } else if (ct instanceof ThreadGroupType) {
            ThreadGroupType tgt = (ThreadGroupType) ct;
            return tgt.createOwnedDataPort();
        } else if (ct instanceof ThreadType) {
            ThreadType tt = (ThreadType) ct;
            return tt.createOwnedDataPort();
        } else if (ct instanceof VirtualBusType) {
            VirtualBusType vbt = (VirtualBusType) ct;
            return vbt.createOwnedDataPort();
        } else if (ct instanceof VirtualProcessorType) {
            VirtualProcessorType vpt = (VirtualProcessorType) ct;
            return vpt.createOwnedDataPort();
        } else {
            return null;
        }
    }

    /**
     * Bus access is offered only on abstract, bus, device, memory, processor and system types.
     * Process and thread types, for example, fall through to null, so a caller translating a bus
     * connection must handle a missing feature.
     */
    public static BusAccess createOwnedBusAccess(Classifier ct)
    {
        if (ct instanceof AbstractType) {
            AbstractType at = (AbstractType) ct;
            return at.createOwnedBusAccess();
        } else if (ct instanceof BusType) {
            BusType bt = (BusType) ct;
            return bt.createOwnedBusAccess();
        } else if (ct instanceof DeviceType) {
            DeviceType dt = (DeviceType) ct;
            return dt.createOwnedBusAccess();
        } else if (ct instanceof MemoryType) {
            MemoryType mt = (MemoryType) ct;
            return mt.createOwnedBusAccess();
        } else if (ct instanceof ProcessorType) {
            ProcessorType pt = (ProcessorType) ct;
            return pt.createOwnedBusAccess();
        } else if (ct instanceof SystemType) {
            SystemType st = (SystemType) ct;
            return st.createOwnedBusAccess();
        } else {
            return null;
        }
    }

    /**
     * The set of kinds differs from createOwnedBusAccess: process, subprogram, thread-group and
     * thread types accept data access, while bus, device, memory and processor types return null.
     */
    public static DataAccess createOwnedDataAccess(Classifier ct)
    {
        if (ct instanceof AbstractType) {
            AbstractType at = (AbstractType) ct;
            return at.createOwnedDataAccess();
        } else if (ct instanceof ProcessType) {
            ProcessType pt = (ProcessType) ct;
            return pt.createOwnedDataAccess();
        } else if (ct instanceof SubprogramType) {
            SubprogramType st = (SubprogramType) ct;
            return st.createOwnedDataAccess();
        } else if (ct instanceof SystemType) {
            SystemType st = (SystemType) ct;
            return st.createOwnedDataAccess();
        } else if (ct instanceof ThreadGroupType) {
            ThreadGroupType tgt = (ThreadGroupType) ct;
            return tgt.createOwnedDataAccess();
        } else if (ct instanceof ThreadType) {
            ThreadType tt = (ThreadType) ct;
            return tt.createOwnedDataAccess();
        } else {
            return null;
        }

    }

    /**
     * Dispatches in two steps, first on the implementation's kind and then on the category. A
     * switch with no matching case leaves its branch, and control reaches the final return null.
     * For example, a ProcessImplementation with THREAD gives a ThreadSubcomponent, while the same
     * implementation with PROCESSOR gives null. A null category throws NullPointerException once a
     * branch's switch runs.
     */
    public static Subcomponent createOwnedSubcomponent(ComponentImplementation ci, PivotCategory category)
    {
        // Abstract implementations accept all eight categories, so this is the widest branch.
        if (ci instanceof AbstractImplementation) {
            AbstractImplementation ai = (AbstractImplementation) ci;
            switch (category) {
                case SYSTEM:
                    return ai.createOwnedSystemSubcomponent();
                case DATA:
                    return ai.createOwnedDataSubcomponent();
                case PROCESSOR:
                    return ai.createOwnedProcessorSubcomponent();
                case PROCESS:
                    return ai.createOwnedProcessSubcomponent();
                case THREAD:
                    return ai.createOwnedThreadSubcomponent();
                case MEMORY:
                    return ai.createOwnedMemorySubcomponent();
                case BUS:
                    return ai.createOwnedBusSubcomponent();
                case DEVICE:
                    return ai.createOwnedDeviceSubcomponent();
            }
        } else if (ci instanceof SystemImplementation) {
            SystemImplementation si = (SystemImplementation) ci;
            switch (category) {
                case SYSTEM:
                    return si.createOwnedSystemSubcomponent();
                case DATA:
                    return si.createOwnedDataSubcomponent();
                case PROCESSOR:
                    return si.createOwnedProcessorSubcomponent();
                case PROCESS:
                    return si.createOwnedProcessSubcomponent();
                case MEMORY:
                    return si.createOwnedMemorySubcomponent();
                case BUS:
                    return si.createOwnedBusSubcomponent();
                case DEVICE:
                    return si.createOwnedDeviceSubcomponent();
            }
        } else if (ci instanceof DataImplementation) {
            DataImplementation di = (DataImplementation) ci;
            switch (category) {
                case DATA:
                    return di.createOwnedDataSubcomponent();
            }
        } else if (ci instanceof ProcessImplementation) {
            ProcessImplementation pi = (ProcessImplementation) ci;
            switch (category) {
                case DATA:
                    return pi.createOwnedDataSubcomponent();
                case THREAD:
                    return pi.createOwnedThreadSubcomponent();
            }
        } else if (ci instanceof ThreadImplementation) {
            ThreadImplementation ti = (ThreadImplementation) ci;
            switch (category) {
                case DATA:
                    return ti.createOwnedDataSubcomponent();
            }
        } else if (ci instanceof ProcessorImplementation) {
            ProcessorImplementation pri = (ProcessorImplementation) ci;
            switch (category) {
                case MEMORY:
                    return pri.createOwnedMemorySubcomponent();
                case BUS:
                    return pri.createOwnedBusSubcomponent();
            }
        } else if (ci instanceof MemoryImplementation) {
            MemoryImplementation mi = (MemoryImplementation) ci;
            switch (category) {
                case MEMORY:
                    return mi.createOwnedMemorySubcomponent();
                case BUS:
                    return mi.createOwnedBusSubcomponent();
            }
        } else if (ci instanceof BusImplementation) {
            switch (category) {
            }
        } else if (ci instanceof DeviceImplementation) {
            DeviceImplementation dvi = (DeviceImplementation) ci;
            switch (category) {
                case DATA:
                    return dvi.createOwnedDataSubcomponent();
                case BUS:
                    return dvi.createOwnedBusSubcomponent();
            }
        }
        // Reached for implementation kinds not tested above, for a null implementation, and for
        // any category a branch does not list.
        return null;
    }

    /**
     * Sets the classifier only when subcomponent kind and classifier kind agree. Example: a
     * ThreadSubcomponent with a ThreadClassifier is linked, but a DataSubcomponent with a
     * ThreadClassifier matches no branch. Mismatched or unlisted pairs, and null arguments, leave
     * the subcomponent unchanged with no return value or exception, so the caller cannot tell a
     * skipped link from a made one.
     */
    public static void setSubcomponentType(Subcomponent subcomp, ComponentClassifier cc)
    {
        // Each branch checks both operands, so the cast below cannot fail; only the kind-specific
        // setter can accept the narrowed classifier type.
        if (subcomp instanceof SystemSubcomponent && cc instanceof SystemClassifier) {
            SystemSubcomponent ss = (SystemSubcomponent) subcomp;
            SystemClassifier sc = (SystemClassifier) cc;
            ss.setSystemSubcomponentType(sc);
        } else if (subcomp instanceof DataSubcomponent && cc instanceof DataClassifier) {
            DataSubcomponent ds = (DataSubcomponent) subcomp;
            DataClassifier dc = (DataClassifier) cc;
            ds.setDataSubcomponentType(dc);
        } else if (subcomp instanceof ProcessSubcomponent && cc instanceof ProcessClassifier) {
            ProcessSubcomponent ps = (ProcessSubcomponent) subcomp;
            ProcessClassifier pc = (ProcessClassifier) cc;
            ps.setProcessSubcomponentType(pc);
        } else if (subcomp instanceof ThreadSubcomponent && cc instanceof ThreadClassifier) {
            ThreadSubcomponent ts = (ThreadSubcomponent) subcomp;
            ThreadClassifier tc = (ThreadClassifier) cc;
            ts.setThreadSubcomponentType(tc);
        } else if (subcomp instanceof ProcessorSubcomponent && cc instanceof ProcessorClassifier) {
            ProcessorSubcomponent ps = (ProcessorSubcomponent) subcomp;
            ProcessorClassifier pc = (ProcessorClassifier) cc;
            ps.setProcessorSubcomponentType(pc);
        } else if (subcomp instanceof MemorySubcomponent && cc instanceof MemoryClassifier) {
            MemorySubcomponent ms = (MemorySubcomponent) subcomp;
            MemoryClassifier mc = (MemoryClassifier) cc;
            ms.setMemorySubcomponentType(mc);
        } else if (subcomp instanceof BusSubcomponent && cc instanceof BusClassifier) {
            BusSubcomponent bs = (BusSubcomponent) subcomp;
            BusClassifier bc = (BusClassifier) cc;
            bs.setBusSubcomponentType(bc);
        } else if (subcomp instanceof DeviceSubcomponent && cc instanceof DeviceClassifier) {
            DeviceSubcomponent ds = (DeviceSubcomponent) subcomp;
            DeviceClassifier dc = (DeviceClassifier) cc;
            ds.setDeviceSubcomponentType(dc);
        }
    }

}
