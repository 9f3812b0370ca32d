package com.nokia.wrt.tests;

import com.nokia.wrt.project.DefaultPreviewHandler;

import org.eclipse.core.resources.IProject;

/**
 * Preview handler of the test project type: remembers the project the simulator answered for.
 */
public class RecordingPreviewHandler extends DefaultPreviewHandler {

    static volatile IProject answered;

    @Override
    public void setPreviewResponse(IProject project, boolean result) {
        answered = project;
    }
}
