// Stand-in for the logger of JSF Tools (org.eclipse.jst.jsf.common.ui): writes to the Eclipse error log.
package org.eclipse.jst.jsf.common.ui.internal.logging;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Logger {
    private final Class<?> owner;

    public Logger(Class<?> owner) {
        this.owner = owner;
    }

    public void error(String message) {
        ILog.of(owner).log(new Status(IStatus.ERROR, owner.getName(), message));
    }
}
