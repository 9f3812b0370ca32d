/*
 * Runs the bundle's UI plugin lifecycle and is the shared access point for the other classes.
 * start publishes the instance through a static field that getDefault returns, and stop clears it,
 * so getDefault is non-null only between the two calls. The project-type registry and the samples
 * root are built on first request and then reused for the life of the instance. The actions and
 * model classes use the static log helpers and the "run" image registered here.
 */
package com.nokia.wrt.samples.internal;

import com.nokia.wrt.samples.internal.model.ProjectTypesRegistryImpl;
import com.nokia.wrt.samples.internal.model.SamplesRoot;
import com.nokia.wrt.samples.model.IProjectTypesRegistry;
import com.nokia.wrt.samples.model.ISamplesRoot;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SamplesPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.nokia.wrt.samples";
    private static SamplesPlugin plugin;

    private IProjectTypesRegistry projectTypesRegistry;

    private ISamplesRoot samplesRoot;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static SamplesPlugin getDefault() {
        return plugin;
    }

    public IProjectTypesRegistry getProjectTypesRegistry() {
        if (projectTypesRegistry == null) {
            projectTypesRegistry = new ProjectTypesRegistryImpl();
        }
        return projectTypesRegistry;
    }

    public ISamplesRoot getSamplesRoot() {
        if (samplesRoot == null) {
            samplesRoot = new SamplesRoot();
        }
        return samplesRoot;

    }

    /**
     * Logs with a null message, so the status carries only the throwable.
     */
    public static void log(Throwable e) {
        log(null, e);
    }

    public static void log(String message, Throwable e) {
        getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message,
                e));
    }

    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        ImageDescriptor imageDescriptor = imageDescriptorFromPlugin(
                "org.eclipse.debug.ui", "icons/full/etool16/run_exc.png");
        // RunSampleAction reads this descriptor back by the "run" key, so the two keys must stay
        // in step.
        reg.put("run", imageDescriptor);
    }
}
