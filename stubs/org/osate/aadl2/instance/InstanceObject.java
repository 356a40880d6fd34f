// Plain stand-in for OSATE's AADL model API, written from this project's callers.
package org.osate.aadl2.instance;

import org.osate.aadl2.NamedElement;

public interface InstanceObject extends NamedElement {}
