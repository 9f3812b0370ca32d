// Stand-in for PDPlugin of JSF Tools' Web Page Editor (org.eclipse.jst.pagedesigner): hands out loggers.
package org.eclipse.jst.pagedesigner;

import org.eclipse.jst.jsf.common.ui.internal.logging.Logger;

public final class PDPlugin {
    private PDPlugin() {
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz);
    }
}
