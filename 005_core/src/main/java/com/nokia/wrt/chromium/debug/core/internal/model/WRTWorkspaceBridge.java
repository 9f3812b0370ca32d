package com.nokia.wrt.chromium.debug.core.internal.model;

import com.nokia.wrt.chromium.debug.core.LaunchUtils;
import com.nokia.wrt.chromium.debug.core.WRTDebugPlugin;

import org.chromium.debug.core.model.DebugTargetImpl;
import org.chromium.debug.core.model.WorkspaceBridge;
import org.chromium.sdk.JavascriptVm;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Ties a WRT debug target to the web app project it was launched for: script URLs of the VM are
 * mapped to the project's files through a SourceManager.
 */
public class WRTWorkspaceBridge implements WorkspaceBridge
{
    /**
     * Makes the bridge when a target has attached; targets get the WRT debug model id.
     */
    public static class Factory implements WorkspaceBridge.Factory
    {
        @Override
        public WorkspaceBridge attachedToVm(DebugTargetImpl target, JavascriptVm vm)
        {
            ILaunchConfiguration config = target.getLaunch().getLaunchConfiguration();
            IProject project = config == null ? null : LaunchUtils.getProject(config);
            return new WRTWorkspaceBridge(new SourceManager(project));
        }

        @Override
        public String getDebugModelIdentifier()
        {
            return WRTDebugPlugin.DEBUG_MODEL_ID;
        }
    }

    private SourceManager sourceManager;

    WRTWorkspaceBridge(SourceManager sourceManager)
    {
        this.sourceManager = sourceManager;
    }

    public SourceManager getSourceManager()
    {
        return sourceManager;
    }

    @Override
    public void dispose()
    {
        sourceManager = null;
    }
}
