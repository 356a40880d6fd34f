// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2;

import java.util.List;

import org.eclipse.emf.ecore.EClass;

public interface PackageSection extends Element
{
    Classifier createOwnedClassifier(EClass eclass);
    List<NamedElement> getOwnedMembers();
}
