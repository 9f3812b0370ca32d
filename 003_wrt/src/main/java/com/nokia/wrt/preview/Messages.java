/*
 * NLS message class for the preview package: the static block binds each public String field to
 * the same-named key in the com.nokia.wrt.preview.messages bundle, and texts with placeholders are
 * filled through NLS.bind, as PreviewSimulator does for its error texts.
 */
package com.nokia.wrt.preview;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.nokia.wrt.preview.messages"; //$NON-NLS-1$

	public static String PreviewSimulatorActionDelegate_ErrInProject;
	public static String PreviewSimulatorActionDelegate_JobCancelled;
	public static String PreviewSimulatorActionDelegate_JobName;
	public static String PreviewSimulatorActionDelegate_MsgCannotLaunhSimulator;
	public static String PreviewSimulatorActionDelegate_NoPreviewHandlerDefined;
	public static String PreviewSimulatorActionDelegate_PreviewLaunchFailed;
	public static String PreviewSimulatorActionDelegate_TaskName;
	public static String PreviewApp_ErrNotConnected;
	public static String PreviewSimulator_ErrNotFound;
	public static String PreviewSimulator_ErrStart;
	public static String PreviewStatusListener_ConsoleName;

	private Messages() {
	}

	static {
		// Runs once when the class loads, before any field can be read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
