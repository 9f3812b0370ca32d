package com.nokia.wrt.core.deployer;

import com.nokia.wrt.core.status.IWRTStatusListener;
import com.nokia.wrt.core.status.WRTStatus;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Base of the deployers: keeps the status listener and writes progress lines to it.
 */
public abstract class WidgetDeployer implements IWidgetDeployer {

	private IWRTStatusListener statusListener;

	public WidgetDeployer() {
	}

	public void setStatusListener(IWRTStatusListener listener) {
		statusListener = listener;
	}

	public IWRTStatusListener getStatusListener() {
		return statusListener;
	}

	/**
	 * Writes one line, if a listener is set.
	 */
	protected void emitStatus(String msg) {
		if (statusListener != null) {
			WRTStatus status = new WRTStatus();
			status.setStatusDescription(msg);
			statusListener.emitStatus(status);
		}
	}

	/**
	 * Writes one line in an SWT system color (e.g. 3 = SWT.COLOR_RED) and font style, if a
	 * listener is set.
	 */
	protected void emitStatusWithColor(String msg, int swtColor, int swtFontStyle) {
		if (statusListener != null) {
			statusListener.emitStatusWithColor(msg, swtColor, swtFontStyle);
		}
	}

	/**
	 * @return the text reporting a failed deployment with the given cause (which may be null)
	 */
	public String getExceptionMessage(String msg) {
		return MessageFormat.format(DeployerMessages.getString("Deployer.exception.msg"), //$NON-NLS-1$
				msg == null ? DeployerMessages.getString("Deployer.unknownerror.msg") : msg); //$NON-NLS-1$
	}

	public abstract IStatus deploy(String inputPath, String deviceName, IProgressMonitor monitor)
			throws DeployException;
}
