package com.nokia.wrt.core.status;

/**
 * One status line: an optional source (what failed or runs) and its description.
 */
public class WRTStatus {

	private String statusSource;

	private String statusDescription;

	public WRTStatus() {
	}

	public String getStatusSource() {
		return statusSource;
	}

	public void setStatusSource(String statusSource) {
		this.statusSource = statusSource;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
}
