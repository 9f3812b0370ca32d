/*
 * Checks the facades CSSLookupTable returns for runtime versions. Element names match regardless
 * of case, and an unknown element yields the single value NIL. A property with no value list gives
 * null. A version with no table of its own keeps its version string but answers from an earlier
 * version's table, one that allows opacity on div. A null version falls back to 1.0, where div
 * lacks opacity.
 */
package com.nokia.wt.oss.cssvalidator.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.nokia.css.util.CSSLookupFacade;
import com.nokia.css.util.CSSLookupTable;

public class CSSLookupTableTest {

	@Test
	public void tagsExpandCommonAndUnknownTagsAreNil() {
		CSSLookupFacade facade = CSSLookupTable.getFacadeforRuntime("1.0");
		assertTrue(facade.getSupportedPropforElement("DIV").contains("color"));
		assertTrue(facade.getSupportedPropforElement("li").contains("list-style-type"));
		assertEquals(List.of("NIL"), facade.getSupportedPropforElement("marquee"));
		assertNull(facade.getSupportedValuesforProperty("color"));
		// The pixel-values entry is looked up like a property but lists property names, font-size
		// among them.
		assertTrue(facade.getSupportedValuesforProperty("pixel-values").contains("font-size"));
	}

	@Test
	public void versionWithoutTableUsesEarlierOne() {
		// This is static state, so the version list stays set for later tests in the same run.
		CSSLookupTable.setRuntimeVersions(new String[] { "1.0", "2.0", "2.0.9" });
		CSSLookupFacade facade = CSSLookupTable.getFacadeforRuntime("2.0.9");
		assertEquals("2.0.9", facade.getVersion());
		assertTrue(facade.getSupportedPropforElement("div").contains("opacity"));
		CSSLookupFacade unknown = CSSLookupTable.getFacadeforRuntime(null);
		assertEquals("1.0", unknown.getVersion());
		assertFalse(unknown.getSupportedPropforElement("div").contains("opacity"));
	}
}
