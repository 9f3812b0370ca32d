// Stand-in for org.chromium.debug.core.model.TabSelector of the Chrome DevTools SDK's debug
// model: picks the browser tab to debug.
package org.chromium.debug.core.model;

import java.util.List;

public interface TabSelector {

	/** Returns one of the given tab URLs, or null when none of them is to be debugged. */
	String selectTab(List<String> tabUrls);
}
