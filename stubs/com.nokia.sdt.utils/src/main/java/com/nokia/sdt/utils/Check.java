// Stand-in for com.nokia.sdt.utils.Check of the maker's other product (com.nokia.sdt.utils
// bundle): state assertions.
package com.nokia.sdt.utils;

public class Check {

	private Check() {
	}

	/** Throws IllegalStateException when the condition does not hold. */
	public static void checkState(boolean condition) {
		if (!condition)
			throw new IllegalStateException();
	}
}
