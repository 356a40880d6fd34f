// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

import java.util.List;

public interface ComponentType extends ComponentClassifier
{
    List<Feature> getOwnedFeatures();
}
