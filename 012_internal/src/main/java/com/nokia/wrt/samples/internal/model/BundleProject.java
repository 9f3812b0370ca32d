/*
 * A sample project backed by a directory entry of a bundle, with its category as parent. It is
 * always a directory, lists its content from the entry's path through the inherited child map, and
 * refuses to open as a stream.
 */
package com.nokia.wrt.samples.internal.model;

import com.nokia.wrt.samples.internal.SamplesPlugin;
import com.nokia.wrt.samples.model.ISampleProject;
import com.nokia.wrt.samples.model.ISamplesCategory;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class BundleProject extends BundleFileStore implements ISampleProject {

    private final URL root;

    public BundleProject(Bundle bundle, URL entry, ISamplesCategory category) {
        super(bundle, category);
        this.root = entry;
    }

    @Override
    public String getName() {
        // The name is the last path segment: an entry whose file part is /samples/Clock/ yields
        // Clock.
        return new Path(root.getFile()).lastSegment();
    }

    @Override
    public InputStream openInputStream(int options, IProgressMonitor monitor)
            throws CoreException {
        throw new CoreException(new Status(IStatus.ERROR,
                SamplesPlugin.PLUGIN_ID,
                "Can not open input stream for sample project"));
    }

    @Override
    protected IFileStore createChild(Bundle bundle, URL url) {
        // Child creation is delegated to SamplesFileSystem, which receives this project as the
        // parent.
        return SamplesFileSystem.createFileOrDirectory(bundle, url, this);
    }

    @Override
    protected String getPath() {
        return root.getFile();
    }

    @Override
    protected boolean isDirectory() {
        return true;
    }
}
