package com.nokia.wrt.core.status;

/**
 * Receives the progress lines of packaging, preview and deployment jobs.
 */
public interface IWRTStatusListener {

	void emitStatus(WRTStatus status);

	/**
	 * @param swtColor an SWT system color constant, e.g. SWT.COLOR_RED
	 * @param swtFontStyle an SWT font style, e.g. SWT.NORMAL
	 */
	void emitStatusWithColor(String msg, int swtColor, int swtFontStyle);
}
