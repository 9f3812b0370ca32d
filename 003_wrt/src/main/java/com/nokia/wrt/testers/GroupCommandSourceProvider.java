/*
 * Publishes a second workbench-wide ENABLED or DISABLED variable under its own MY_STATE key.
 * ValidateCommandTester and this class's resource listener drive it. Its static flag is separate
 * from CommandSourceProvider's flag, so the two command groups can differ. updateCmdState changes
 * the flag and then, on the UI thread, has the registered instance fire a source change so
 * expressions reading the key are re-evaluated.
 */
package com.nokia.wrt.testers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

public class GroupCommandSourceProvider extends AbstractSourceProvider {
    public static final String MY_STATE = "com.nokia.wrt.group.commandstate.active";

    public static final String ENABLED = "ENABLED";

    public static final String DISABLED = "DISABLED";

    /**
     * Starts true, so the variable reads ENABLED until the validate tester or the listener reports
     * otherwise.
     */
    private static boolean enabled = true;
    
    private static IResourceChangeListener listener;

    @Override
    public void dispose() {
    }

    @Override
    public Map getCurrentState() {
        Map map = new HashMap(1);

        String value = enabled ? ENABLED : DISABLED;
        map.put(MY_STATE, value);
        return map;
    }

    @Override
    public String[] getProvidedSourceNames() {
        return new String[] { MY_STATE };
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
        String value = enable ? ENABLED : DISABLED;
        fireSourceChanged(ISources.WORKBENCH, MY_STATE, value);
    }

    public static synchronized void updateCmdState(final boolean enable) {
    	// Returns early when the value is unchanged, so identical results from repeated tests fire
    	// no events.
    	if(enabled == enable)
    		return;
    	enabled = enable;
        // asyncExec defers the event to the UI thread, while the flag is set right away and
        // getCurrentState already reports it.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
			public void run() {
            	// The workbench's own service, so the event is fired also while no window is
            	// active (e.g. a dialog has focus).
                ISourceProviderService sourceProviderService = PlatformUI
                        .getWorkbench().getService(ISourceProviderService.class);
                // The cast depends on the provider registered for this MY_STATE key being an
                // instance of this class.
                GroupCommandSourceProvider commandStateService = (GroupCommandSourceProvider) sourceProviderService
                        .getSourceProvider(GroupCommandSourceProvider.MY_STATE);
                commandStateService.setEnabled(enable);
            }
        });
    }
    
    public static IResourceChangeListener getResourceChangeListener(){
    	
		// Built lazily on first call and then reused, so every caller gets the same listener
		// object.
		if(listener == null){
			
			listener = new IResourceChangeListener() {
				@Override
				public void resourceChanged(IResourceChangeEvent event) {
					IResourceDelta delta = event.getDelta();
					if (delta == null) {
						return;
					}

					// Only direct children of the event's delta are examined, and among them only
					// projects.
					IResourceDelta[] projectDeltas = delta.getAffectedChildren();
					
					for (int i = 0; i < projectDeltas.length; i++) {
						IResource delRes = projectDeltas[i].getResource();
						if (delRes instanceof IProject) {
							
							// Acts only when the flags equal OPEN exactly; reopening project A
							// passes isOpen() true and re-enables the group state.
							if (projectDeltas[i].getFlags() == IResourceDelta.OPEN) {
										GroupCommandSourceProvider.updateCmdState(((IProject) delRes).isOpen());
							}
						}
					}
				}
			};
		}
		return listener;
    }

}
