/*
 * Tests how the elements of a catalogue file become the fields of the JSON objects in the portal's
 * "list" answer. Before each test, a fresh temporary folder with an addons directory is created,
 * and the portal setting system property is pointed at that folder's file URI. Each test then
 * writes addons.xml there and reads the answer through Fixture. After each test, the previous
 * value of the property is restored, or the property is cleared if it had none.
 */
package com.nokia.wrt.portal.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.nokia.wrt.portal.PortalPreferences;

/**
 * How the catalogue's add-on elements become the JSON objects the portal page shows (through the
 * "list" keyword, with the portal's address setting pointed at a catalogue in a local folder).
 */
class AddonCatalogueTest {

	/**
	 * base is the URI of an existing directory, so it ends in '/', and base + "addons/..." forms a
	 * valid address.
	 */
	private Path folder;
	private String base;
	private String oldSetting;

	@BeforeEach
	void pointAtFolder() throws Exception {
		folder = Files.createTempDirectory("catalogue");
		Files.createDirectories(folder.resolve("addons"));
		base = folder.toUri().toString();
		// A null oldSetting means the property was unset, which restore handles by clearing it.
		oldSetting = System.getProperty(PortalPreferences.SETTING);
		System.setProperty(PortalPreferences.SETTING, base);
	}

	@AfterEach
	void restore() {
		if (oldSetting == null) {
			System.clearProperty(PortalPreferences.SETTING);
		} else {
			System.setProperty(PortalPreferences.SETTING, oldSetting);
		}
	}

	@Test
	void everyCatalogueFieldIsWrittenAndContentCountsOnlyWhenPositive() throws Exception {
		// The samples count of 0 and the snippets count "x" are not positive numbers, so they are
		// left out of the expected map; the counts 2, 1 and 3 are kept.
		catalogue("<publishers><publisher id=\"p\"><name>Pub</name><url>http://pub.example/</url></publisher></publishers>"
				+ "<addons><addon type=\"system\" status=\"beta\"><id>com.example.full</id><name>Full</name>"
				+ "<description help=\"http://doc.example/\" forum=\"http://forum.example/\"> Everything. </description>"
				+ "<icon>i.png</icon><updatesite>u/</updatesite>"
				+ "<release><version short=\"2.1\">2.1.3</version><date>2011/12/31</date></release>"
				+ "<publisher_id>p</publisher_id><sortweight>5</sortweight><tags>a,b</tags><category>Cat</category>"
				+ "<content><templates count=\"2\"/><samples count=\"0\"/><library count=\"1\"/><snippets count=\"x\"/>"
				+ "<doc count=\"3\"/></content></addon></addons>");
		String text = Fixture.ask("list");
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of occurrences; for example "a\"library\"b" splits into 2 pieces, giving 1.
		assertEquals(1, text.split("\"library\"", -1).length - 1, text);
		// The answer's map is copied so release_date can be removed before the whole-map
		// comparison.
		Map<String, Object> addon = new HashMap<>(Fixture.addons("list").get(0));
		// Only the year is checked in release_date, since its format is not fixed here.
		assertTrue(String.valueOf(addon.remove("release_date")).contains("2011"), text);
		Map<String, Object> expected = new HashMap<>();
		expected.put("id", "com.example.full");
		expected.put("name", "Full");
		// The description's surrounding spaces are trimmed.
		expected.put("description", "Everything.");
		expected.put("documentation", "http://doc.example/");
		expected.put("discussion", "http://forum.example/");
		// The relative icon and updatesite values are resolved against base plus "addons/".
		expected.put("icon", base + "addons/i.png");
		expected.put("link", base + "addons/u/");
		expected.put("version", "2.1.3");
		expected.put("version_short", "2.1");
		// pluginDate is the release date's digits read as one number; parsed JSON numbers come
		// back as Long.
		expected.put("pluginDate", 20111231L);
		expected.put("publisher_id", "p");
		expected.put("publisher_name", "Pub");
		expected.put("publisher_url", "http://pub.example/");
		expected.put("sortweight", 5L);
		expected.put("tags", "a,b");
		expected.put("category", "Cat");
		expected.put("feature_type", "system");
		expected.put("feature_status", "beta");
		expected.put("installed", false);
		expected.put("update", false);
		// Content counts are kept as strings, unlike pluginDate and sortweight.
		expected.put("templates", "2");
		expected.put("library", "1");
		expected.put("doc", "3");
		assertEquals(expected, addon);
	}

	@Test
	void anAddonWithoutPublisherOrNumbersGetsEmptyPublisherAndZeroWeight() throws Exception {
		catalogue("<addons><addon><id>com.example.bare</id><publisher_id>nobody</publisher_id>"
				+ "<sortweight>many</sortweight></addon></addons>");
		Map<String, Object> addon = Fixture.addons("list").get(0);
		// A publisher_id with no matching publisher gives empty name and url strings, and a
		// non-numeric sortweight gives 0.
		assertEquals("", addon.get("publisher_name"));
		assertEquals("", addon.get("publisher_url"));
		assertEquals(0L, addon.get("sortweight"));
		assertEquals(null, addon.get("feature_type"));
		// Without a content element, no count keys appear at all.
		assertFalse(addon.containsKey("library") || addon.containsKey("templates"), addon.toString());
	}

	@Test
	void anUnreadableCatalogueListsNothing() throws Exception {
		// The catalogue is truncated XML; the answer is still status 200, since ask asserts that,
		// and holds an empty array.
		Files.writeString(folder.resolve("addons/addons.xml"), "<catalogue><addons>");
		assertEquals(List.of(), Fixture.addons("list"));
	}

	private void catalogue(String content) throws Exception {
		// Wraps the given elements in a catalogue root after an XML declaration.
		Files.writeString(folder.resolve("addons/addons.xml"), "<?xml version=\"1.0\"?><catalogue>" + content + "</catalogue>");
	}
}
