/*
 * Checks that TranslatorUtils creates AADL types, implementations, ports, accesses and
 * subcomponents of the kind named by a PivotCategory inside their owner, returning null and adding
 * nothing where that kind cannot take the element, and that it splits a repository path into
 * directory, file name and path without extension.
 */
package com.galtebex.atc.meta.sysml2aadl;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.osate.aadl2.ComponentImplementation;
import org.osate.aadl2.ComponentType;
import org.osate.aadl2.DataPort;
import org.osate.aadl2.ProcessSubcomponent;
import org.osate.aadl2.Subcomponent;
import org.osate.aadl2.SystemImplementation;
import org.osate.aadl2.SystemType;
import org.osate.aadl2.impl.PackageSectionImpl;

public class TranslatorUtilsTest {

	/**
	 * A new section is made for each test, so the owned lists start empty.
	 */
	private final PackageSectionImpl section = new PackageSectionImpl("Plant");

	@Test
	public void buildsTypeImplementationPortAndTypedSubcomponent() {
		ComponentType system = TranslatorUtils.createOwnedType(section, PivotCategory.SYSTEM);
		ComponentImplementation impl = TranslatorUtils.createOwnedImplementation(section, PivotCategory.SYSTEM);
		ComponentType process = TranslatorUtils.createOwnedType(section, PivotCategory.PROCESS);
		assertTrue(system instanceof SystemType);
		assertTrue(impl instanceof SystemImplementation);
		// Types keep their creation order, system before process, while implementations are listed
		// apart from them.
		assertEquals(List.of(system, process), List.copyOf(TranslatorUtils.getOwnedTypes(section)));
		assertEquals(List.of(impl), List.copyOf(TranslatorUtils.getOwnedImplementations(section)));

		DataPort port = TranslatorUtils.createOwnedDataPort(system);
		assertEquals(List.of(port), system.getOwnedFeatures());

		Subcomponent sub = TranslatorUtils.createOwnedSubcomponent(impl, PivotCategory.PROCESS);
		assertTrue(sub instanceof ProcessSubcomponent);
		assertEquals(List.of(sub), impl.getOwnedSubcomponents());
		TranslatorUtils.setSubcomponentType(sub, process);
		assertSame(process, sub.getComponentType());
	}

	@Test
	public void returnsNullForKindsThatDoNotTakeTheFeatureOrCategory() {
		ComponentType data = TranslatorUtils.createOwnedType(section, PivotCategory.DATA);
		ComponentType thread = TranslatorUtils.createOwnedType(section, PivotCategory.THREAD);
		ComponentType bus = TranslatorUtils.createOwnedType(section, PivotCategory.BUS);
		ComponentImplementation system = TranslatorUtils.createOwnedImplementation(section, PivotCategory.SYSTEM);
		ComponentImplementation busImpl = TranslatorUtils.createOwnedImplementation(section, PivotCategory.BUS);
		// A data type takes no data port, an implementation takes no features, and a null owner
		// gives null.
		assertNull(TranslatorUtils.createOwnedDataPort(data));
		assertNull(TranslatorUtils.createOwnedDataPort(system));
		assertNull(TranslatorUtils.createOwnedDataPort(null));
		assertNull(TranslatorUtils.createOwnedBusAccess(thread));
		assertNull(TranslatorUtils.createOwnedDataAccess(bus));
		assertTrue(data.getOwnedFeatures().isEmpty() && thread.getOwnedFeatures().isEmpty() && bus.getOwnedFeatures().isEmpty());

		// A bus implementation cannot own a bus subcomponent, and a system implementation cannot
		// own a thread subcomponent.
		assertNull(TranslatorUtils.createOwnedSubcomponent(busImpl, PivotCategory.BUS));
		assertNull(TranslatorUtils.createOwnedSubcomponent(system, PivotCategory.THREAD));
		assertTrue(busImpl.getOwnedSubcomponents().isEmpty() && system.getOwnedSubcomponents().isEmpty());

		Subcomponent process = TranslatorUtils.createOwnedSubcomponent(system, PivotCategory.PROCESS);
		// A thread type does not fit a process subcomponent, so setting it is ignored and the type
		// stays null.
		TranslatorUtils.setSubcomponentType(process, thread);
		assertNull(process.getComponentType());
	}

	@Test
	public void splitsRepositoryPath() {
		assertEquals("models", TranslatorUtils.getDirectory("models/plant.EAP"));
		assertEquals("plant.EAP", TranslatorUtils.getFileName("models/plant.EAP"));
		// Only the extension is dropped: "models/plant.EAP" gives "models/plant", while the
		// directory alone is "models".
		assertEquals("models/plant", TranslatorUtils.removeExtension("models/plant.EAP"));
	}
}
