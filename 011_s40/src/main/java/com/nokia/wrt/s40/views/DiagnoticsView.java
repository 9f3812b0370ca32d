package com.nokia.wrt.s40.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the network diagnostics log. RunNetworkDiagnotics pushes the whole log so far through
 * updateView, before it opens the view, so the text is kept here and shown when the view is created.
 */
public class DiagnoticsView extends ViewPart {

	private static String logText = ""; //$NON-NLS-1$

	private static DiagnoticsView instance;

	private Text text;

	@Override
	public void createPartControl(Composite parent) {
		text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setText(logText);
		instance = this;
	}

	@Override
	public void setFocus() {
		text.setFocus();
	}

	@Override
	public void dispose() {
		if (instance == this) {
			instance = null;
		}
		super.dispose();
	}

	/**
	 * Replaces the shown log with the given text. Must be called on the UI thread.
	 */
	public static void updateView(String wholeLogText) {
		logText = wholeLogText == null ? "" : wholeLogText; //$NON-NLS-1$
		if (instance != null && !instance.text.isDisposed()) {
			instance.text.setText(logText);
			instance.text.setSelection(logText.length());
		}
	}
}
