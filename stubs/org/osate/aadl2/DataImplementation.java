// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

import java.util.List;

public interface DataImplementation extends ComponentImplementation, DataClassifier
{
    DataSubcomponent createOwnedDataSubcomponent();
    List<DataSubcomponent> getOwnedDataSubcomponents();
}
