// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2.impl;

import java.util.ArrayList;
import java.util.List;

import org.osate.aadl2.*;

/** The classes behind the interfaces: a shared base per family and a tiny class per kind. */
public class Kinds
{
    public static class ClassifierImpl extends NamedElementImpl implements ComponentClassifier {}

    public static class ComponentTypeImpl extends ClassifierImpl implements ComponentType
    {
        private final List<Feature> features = new ArrayList<>();

        public List<Feature> getOwnedFeatures() { return features; }

        public DataPort createOwnedDataPort() { return own(new DataPortImpl(), features); }

        public BusAccess createOwnedBusAccess() { return own(new BusAccessImpl(), features); }

        public DataAccess createOwnedDataAccess() { return own(new DataAccessImpl(), features); }
    }

    public static class ComponentImplementationImpl extends ClassifierImpl implements ComponentImplementation
    {
        private ComponentType type;
        private final List<Subcomponent> subcomponents = new ArrayList<>();
        private final List<DataSubcomponent> dataSubcomponents = new ArrayList<>();
        private final List<PortConnection> portConnections = new ArrayList<>();
        private final List<Connection> connections = new ArrayList<>();

        public ComponentType getType() { return type; }

        public void setType(ComponentType type) { this.type = type; }

        /**
         * These are plain lists, so an element added to one directly gets no owner and does not
         * show up in the matching combined list (getOwnedSubcomponents or getOwnedConnections),
         * unlike an EMF containment list, which sets the container on add; only the create methods
         * below set the owner and keep the lists in step.
         */
        public List<Subcomponent> getOwnedSubcomponents() { return subcomponents; }

        public List<DataSubcomponent> getOwnedDataSubcomponents() { return dataSubcomponents; }

        public List<PortConnection> getOwnedPortConnections() { return portConnections; }

        public List<Connection> getOwnedConnections() { return connections; }

        public PortConnection createOwnedPortConnection()
        {
            PortConnection connection = own(new PortConnectionImpl(), portConnections);
            connections.add(connection);
            return connection;
        }

        public DataSubcomponent createOwnedDataSubcomponent()
        {
            DataSubcomponent subcomponent = own(new DataSubcomponentImpl(), subcomponents);
            dataSubcomponents.add(subcomponent);
            return subcomponent;
        }

        public BusSubcomponent createOwnedBusSubcomponent() { return own(new BusSubcomponentImpl(), subcomponents); }
        public DeviceSubcomponent createOwnedDeviceSubcomponent() { return own(new DeviceSubcomponentImpl(), subcomponents); }
        public MemorySubcomponent createOwnedMemorySubcomponent() { return own(new MemorySubcomponentImpl(), subcomponents); }
        public ProcessSubcomponent createOwnedProcessSubcomponent() { return own(new ProcessSubcomponentImpl(), subcomponents); }
        public ProcessorSubcomponent createOwnedProcessorSubcomponent() { return own(new ProcessorSubcomponentImpl(), subcomponents); }
        public SystemSubcomponent createOwnedSystemSubcomponent() { return own(new SystemSubcomponentImpl(), subcomponents); }
        public ThreadSubcomponent createOwnedThreadSubcomponent() { return own(new ThreadSubcomponentImpl(), subcomponents); }
    }

    public static class AbstractTypeImpl extends ComponentTypeImpl implements AbstractType {}
    public static class SystemTypeImpl extends ComponentTypeImpl implements SystemType {}
    public static class DataTypeImpl extends ComponentTypeImpl implements DataType {}
    public static class ProcessorTypeImpl extends ComponentTypeImpl implements ProcessorType {}
    public static class ProcessTypeImpl extends ComponentTypeImpl implements ProcessType {}
    public static class ThreadTypeImpl extends ComponentTypeImpl implements ThreadType {}
    public static class MemoryTypeImpl extends ComponentTypeImpl implements MemoryType {}
    public static class BusTypeImpl extends ComponentTypeImpl implements BusType {}
    public static class DeviceTypeImpl extends ComponentTypeImpl implements DeviceType {}
    public static class AbstractImplementationImpl extends ComponentImplementationImpl implements AbstractImplementation {}
    public static class SystemImplementationImpl extends ComponentImplementationImpl implements SystemImplementation {}
    public static class DataImplementationImpl extends ComponentImplementationImpl implements DataImplementation {}
    public static class ProcessorImplementationImpl extends ComponentImplementationImpl implements ProcessorImplementation {}
    public static class ProcessImplementationImpl extends ComponentImplementationImpl implements ProcessImplementation {}
    public static class ThreadImplementationImpl extends ComponentImplementationImpl implements ThreadImplementation {}
    public static class MemoryImplementationImpl extends ComponentImplementationImpl implements MemoryImplementation {}
    public static class BusImplementationImpl extends ComponentImplementationImpl implements BusImplementation {}
    public static class DeviceImplementationImpl extends ComponentImplementationImpl implements DeviceImplementation {}

    /** Typed with a classifier; an implementation gives its type for getComponentType(). */
    public static class SubcomponentImpl extends NamedElementImpl implements Subcomponent
    {
        protected Classifier classifier;

        public ComponentType getComponentType()
        {
            return classifier instanceof ComponentImplementation ci ? ci.getType() : (ComponentType) classifier;
        }

        public ComponentImplementation getComponentImplementation()
        {
            return classifier instanceof ComponentImplementation ci ? ci : null;
        }
    }

    public static class DataSubcomponentImpl extends SubcomponentImpl implements DataSubcomponent
    {
        public DataSubcomponentType getDataSubcomponentType() { return (DataSubcomponentType) classifier; }

        public void setDataSubcomponentType(DataSubcomponentType classifier) { this.classifier = classifier; }
    }

    public static class BusSubcomponentImpl extends SubcomponentImpl implements BusSubcomponent
    {
        public void setBusSubcomponentType(BusClassifier classifier) { this.classifier = classifier; }
    }

    public static class DeviceSubcomponentImpl extends SubcomponentImpl implements DeviceSubcomponent
    {
        public void setDeviceSubcomponentType(DeviceClassifier classifier) { this.classifier = classifier; }
    }

    public static class MemorySubcomponentImpl extends SubcomponentImpl implements MemorySubcomponent
    {
        public void setMemorySubcomponentType(MemoryClassifier classifier) { this.classifier = classifier; }
    }

    public static class ProcessSubcomponentImpl extends SubcomponentImpl implements ProcessSubcomponent
    {
        public void setProcessSubcomponentType(ProcessClassifier classifier) { this.classifier = classifier; }
    }

    public static class ProcessorSubcomponentImpl extends SubcomponentImpl implements ProcessorSubcomponent
    {
        public void setProcessorSubcomponentType(ProcessorClassifier classifier) { this.classifier = classifier; }
    }

    public static class SystemSubcomponentImpl extends SubcomponentImpl implements SystemSubcomponent
    {
        public void setSystemSubcomponentType(SystemClassifier classifier) { this.classifier = classifier; }
    }

    public static class ThreadSubcomponentImpl extends SubcomponentImpl implements ThreadSubcomponent
    {
        public void setThreadSubcomponentType(ThreadClassifier classifier) { this.classifier = classifier; }
    }
    public static class DataPortImpl extends NamedElementImpl implements DataPort
    {
        private DataSubcomponentType classifier;

        public DataSubcomponentType getDataFeatureClassifier() { return classifier; }

        public void setDataFeatureClassifier(DataSubcomponentType classifier) { this.classifier = classifier; }
    }

    public static class BusAccessImpl extends NamedElementImpl implements BusAccess {}

    public static class DataAccessImpl extends NamedElementImpl implements DataAccess {}

    public static class PortConnectionImpl extends NamedElementImpl implements PortConnection
    {
        private ConnectedElement source;
        private ConnectedElement destination;

        public ConnectedElement getSource() { return source; }

        public ConnectedElement getDestination() { return destination; }

        public void setSource(ConnectedElement source) { this.source = source; }

        public void setDestination(ConnectedElement destination) { this.destination = destination; }
    }
}
