package com.nokia.wrt.chromium.debug.ui.internal.actions;

import com.nokia.wrt.chromium.debug.core.WRTDebugPlugin;
import com.nokia.wrt.chromium.debug.core.internal.model.SourceManager;
import com.nokia.wrt.chromium.debug.ui.WRTDebugUIPlugin;

import java.net.URI;
import java.net.URISyntaxException;

import org.chromium.sdk.Script;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Editor inputs and editor ids for the sources of debugged web apps.
 */
public class SourceUtils
{
    private static final String TEXT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$

    /**
     * The default editor for the input's file name, or the text editor.
     */
    public static String getEditorId(IEditorInput input)
    {
        IEditorDescriptor descriptor = PlatformUI.getWorkbench().getEditorRegistry()
            .getDefaultEditor(input.getName());
        return descriptor != null ? descriptor.getId() : TEXT_EDITOR_ID;
    }

    /**
     * The project file a script was loaded from (looked up through the source managers of the
     * running WRT debug targets), else the local file of a file: URL.
     *
     * @throws CoreException when the script has no file here
     */
    public static IEditorInput createEditorInput(Script script) throws CoreException
    {
        String url = script.getName();
        for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
            for (IDebugTarget target : launch.getDebugTargets()) {
                SourceManager sourceManager = SourceManager.getSourceManagerForTarget(target);
                IFile file = sourceManager == null ? null : sourceManager.findScriptURL(url);
                if (file != null) {
                    return new FileEditorInput(file);
                }
            }
        }
        if (url != null && url.startsWith("file:")) { //$NON-NLS-1$
            try {
                return new FileStoreEditorInput(EFS.getStore(new URI(url)));
            } catch (URISyntaxException e) {
                WRTDebugUIPlugin.log(e);
            }
        }
        throw new CoreException(new Status(IStatus.ERROR, WRTDebugPlugin.PLUGIN_ID,
            "No source file for script " + url)); //$NON-NLS-1$
    }

    /**
     * The input of a project file. The editor input holds no position: the line is shown through
     * the breakpoint or instruction marker at it.
     */
    public static IEditorInput createEditorInput(IFile file, int line) throws CoreException
    {
        if (!file.exists()) {
            throw new CoreException(new Status(IStatus.ERROR, WRTDebugPlugin.PLUGIN_ID,
                "No such file: " + file.getFullPath())); //$NON-NLS-1$
        }
        return new FileEditorInput(file);
    }
}
