/*
 * Publishes a workbench-wide ENABLED or DISABLED variable under MY_STATE for command expressions.
 * The value lives in one static flag shared by the registered instance and the static helpers.
 * updateCmdState is called from CloudPreviewHandlerTester and from the resource listener. It
 * changes the flag and then asks the registered instance, on the UI thread, to fire a source
 * change so dependent expressions are re-evaluated.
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

public class CommandSourceProvider extends AbstractSourceProvider {
    public static final String MY_STATE = "com.nokia.wrt.commandstate.active";

    public static final String ENABLED = "ENABLED";

    public static final String DISABLED = "DISABLED";

    /**
     * Starts true, so the variable reads ENABLED until a tester or the listener reports otherwise.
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
    	// An unchanged value returns early, so repeated tests with the same outcome fire no
    	// events.
    	if(enabled == enable)
    		return;
    	enabled = enable;
        // asyncExec queues the notification on the UI thread and returns at once; the flag is
        // already set, so getCurrentState reflects the new value before the event fires.
        Display.getDefault().asyncExec(new Runnable() {

            @Override
			public void run() {
            	// The workbench's own service, so the event is fired also while no window is
            	// active (e.g. a dialog has focus).
                ISourceProviderService sourceProviderService = PlatformUI
                        .getWorkbench().getService(ISourceProviderService.class);
                // The cast depends on the provider registered for MY_STATE being an instance of
                // this class.
                CommandSourceProvider commandStateService = (CommandSourceProvider) sourceProviderService
                        .getSourceProvider(CommandSourceProvider.MY_STATE);
                commandStateService.setEnabled(enable);
            }
        });
    }
    
    public static IResourceChangeListener getResourceChangeListener(){
    	
		// Created on first call and reused, so every later call returns the same listener.
		if(listener == null){
			
			listener = new IResourceChangeListener() {
				@Override
				public void resourceChanged(IResourceChangeEvent event) {
					IResourceDelta delta = event.getDelta();
					if (delta == null) {
						return;
					}

					// Only direct children of the event's delta are examined, and only those that
					// are projects count.
					IResourceDelta[] projectDeltas = delta.getAffectedChildren();
					
					for (int i = 0; i < projectDeltas.length; i++) {
						IResource delRes = projectDeltas[i].getResource();
						if (delRes instanceof IProject) {
							
							// The flags must equal OPEN exactly, meaning an open or close toggle
							// with no other change; closing project A passes isOpen() false and
							// disables the state.
							if (projectDeltas[i].getFlags() == IResourceDelta.OPEN) {
										CommandSourceProvider.updateCmdState(((IProject) delRes).isOpen());
							}
						}
					}
				}
			};
		}
		return listener;
    }

}
