/*
 * Chooses user-facing message text by action kind. Each constant formats an S40Messages or shared
 * preview Messages pattern, filling it with the project name through MessageFormat. Any method a
 * constant does not override falls back to empty text, or to null for the launch-failure title.
 */
package com.nokia.wrt.s40;

import com.nokia.wrt.preview.Messages;

import java.text.MessageFormat;

/**
 * Class for enum of S40 messages.
 *
 */
public enum S40EnumMessages {

	UPLOAD {

		@Override
		public String getPackagingFailedMsg(String projName) {
			return getMsg(S40Messages.UploadPackagingFailed, projName);
		}

		@Override
		public String getPackagingProjectMsg(String projName) {
			return getMsg(S40Messages.UploadPackagingProject, projName);
		}

		@Override
		public String jobCancelledMsg(String projName) {
			return getMsg(S40Messages.UploadJobCancelled, projName);
		}

		// UPLOAD and PREVIEW share the one InvalidWebApp pattern and fill its first placeholder
		// with a verb, here "uploaded".
		@Override
		public String getInvalidWebAppMsg() {
			return getMsg(S40Messages.InvalidWebApp, "uploaded");
		}

		@Override
		public String getLaunchFailedTitle() {
			return S40Messages.UploadLaunchFailed;
		}

	},
	
	PREVIEW {

		@Override
		public String getPackagingFailedMsg(String projName) {
			return getMsg(S40Messages.PeviewPackagingFailed, projName);
		}

		@Override
		public String getPackagingProjectMsg(String projName) {
			return getMsg(S40Messages.PreviewPackagingProject, projName);
		}

		@Override
		public String jobCancelledMsg(String projName) {
			// Cancellation and launch-failure texts for preview come from the shared preview
			// Messages class rather than S40Messages.
			return getMsg(Messages.PreviewSimulatorActionDelegate_JobCancelled, projName);
		}

		@Override
		public String getInvalidWebAppMsg() {
			return getMsg(S40Messages.InvalidWebApp, "previewed");
		}

		@Override
		public String getLaunchFailedTitle() {
			return Messages.PreviewSimulatorActionDelegate_PreviewLaunchFailed;
		}

	},
	
	/**
	 * Only the conclusion text is overridden, so packaging, cancel and invalid-app messages return
	 * the empty defaults for DEPLOY.
	 */
	DEPLOY {

		@Override
		public String getConclusionMsg() {
			return S40Messages.DeployNoBaseURL;
		}
		
	};
	
	public String getPackagingFailedMsg(String projName) {
		return "";
	}

	public String getPackagingProjectMsg(String projName) {
		return "";
	}

	public String jobCancelledMsg(String projName) {
		return "";
	}

	public String getInvalidWebAppMsg() {
		return "";
	}

	/**
	 * Unlike the other defaults this returns null, so DEPLOY yields null here and callers must
	 * handle it.
	 */
	public String getLaunchFailedTitle() {
		return null;
	}

	public String getConclusionMsg() {
		return "";
	}
	
	
	/**
	 * Placeholders such as {0} are replaced in order by values; MessageFormat treats single quotes
	 * as escapes, so a literal apostrophe in a pattern must be doubled.
	 */
	private static String getMsg(String msg, Object...values) {
		return MessageFormat.format(msg, values);
	}
}
