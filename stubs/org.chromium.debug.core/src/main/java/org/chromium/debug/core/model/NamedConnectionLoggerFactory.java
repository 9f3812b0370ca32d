// Stand-in for org.chromium.debug.core.model.NamedConnectionLoggerFactory of the Chrome DevTools
// SDK's debug model: gives the logger for a connection of the given title.
package org.chromium.debug.core.model;

import org.chromium.sdk.ConnectionLogger;

public interface NamedConnectionLoggerFactory {

	/** Null means the connection is not logged. */
	ConnectionLogger createLogger(String title);
}
