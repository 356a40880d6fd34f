// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

public interface ProcessorSubcomponent extends Subcomponent
{
    void setProcessorSubcomponentType(ProcessorClassifier classifier);
}
