package com.nokia.wrt.chromium.debug.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nokia.wrt.s40.S40Util;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Asking the production host whether an author has web apps there. */
class QueryByEmailTest {

	@BeforeAll
	static void servers() throws Exception {
		Fixture.startServers();
	}

	@Test
	void anAddressWithAnUploadedAppHasAppsAndAnotherHasNone() throws Exception {
		Fixture.upload(Fixture.project("queryApp", "Query.Author@example.com"));

		// The address differs from the uploaded one only in letter case; a response_code of "0"
		// means apps were found, while "1" answers an unknown address.
		assertEquals("0", ((Map<?, ?>) S40Util.queryWebAppByEmail("query.author@example.com")).get("response_code"));
		assertEquals("1", ((Map<?, ?>) S40Util.queryWebAppByEmail("nobody@example.com")).get("response_code"));
	}
}
