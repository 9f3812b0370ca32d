/*
 * A leaf file in the sample tree, backed by one bundle entry URL. It is never a directory, and its
 * name is the last segment of the entry's path. Its content is read straight from the URL, and
 * toLocalFile resolves the entry to a file on disk through FileLocator.
 */
package com.nokia.wrt.samples.internal.model;

import com.nokia.wrt.samples.internal.SamplesPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.osgi.framework.Bundle;

public class SampleBundleFile extends BundleFileStore implements IFileStore {

    private final URL url;

    public SampleBundleFile(Bundle bundle, URL entry, IFileStore parent) {
        super(bundle, parent);
        this.url = entry;
    }

    @Override
    protected IFileStore createChild(Bundle bundle, URL url) {
        return null;
    }

    @Override
    protected String getPath() {
        return url.getFile();
    }

    @Override
    protected boolean isDirectory() {
        return false;
    }

    @Override
    public String getName() {
        return new Path(getPath()).lastSegment();
    }

    @Override
    public InputStream openInputStream(int options, IProgressMonitor monitor)
            throws CoreException {
        try {
            // An IOException is rethrown as a CoreException that names the entry path and the
            // bundle's symbolic name.
            return url.openStream();
        } catch (IOException e) {
            throw new CoreException(
                    new Status(
                               IStatus.ERROR,
                               SamplesPlugin.PLUGIN_ID,
                               String
                                       .format(
                                               "Can't open file %s from plugin %s",
                                               getPath(), getBundle()
                                                       .getSymbolicName()), e));
        }
    }

    @Override
    public File toLocalFile(int options, IProgressMonitor monitor)
            throws CoreException {
        try {
            // toFileURL may copy the entry out of a packed bundle into a cache so that a plain
            // file exists.
            URL fileURL = FileLocator.toFileURL(url);
            // The file URL is not escaped (a space stays a space), so URIUtil makes the URI.
            return new File(URIUtil.toURI(fileURL));
        } catch (Exception e) {
            // Any failure, including a malformed URI, is wrapped with a null message and the cause
            // attached.
            throw new CoreException(new Status(IStatus.ERROR,
                    SamplesPlugin.PLUGIN_ID, null, e));
        }
    }
}
