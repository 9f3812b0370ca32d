package com.nokia.wrt.preview;

import com.nokia.wrt.WRTStatusListener;

/**
 * Status listener of preview jobs; writes to the preview console.
 */
public class PreviewStatusListener extends WRTStatusListener {

	public PreviewStatusListener() {
		super(Messages.PreviewStatusListener_ConsoleName);
	}
}
