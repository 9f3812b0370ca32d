/*
 * Represents a directory inside a plug-in bundle as a read-only node of the samples file system.
 * BundleFileStore keeps the bundle and parent, while this class supplies the URL's file part as
 * its path, always reports itself as a directory, builds each child through
 * SamplesFileSystem.createFileOrDirectory with itself as parent, and refuses to open a stream.
 */
package com.nokia.wrt.samples.internal.model;

import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class SampleBundleFolder extends BundleFileStore implements IFileStore
{
    private final URL url;

    public SampleBundleFolder( Bundle bundle, URL url, IFileStore parent )
    {
        super( bundle, parent );
        this.url = url;
    }

    protected IFileStore createChild( final Bundle bundle, final URL url )
    {
        return SamplesFileSystem.createFileOrDirectory( bundle, url, this );
    }

    protected String getPath()
    {
        return url.getFile();
    }

    protected boolean isDirectory()
    {
        return true;
    }

    public String getName()
    {
        // Folder URLs end in "/", but Path ignores a trailing separator, so a file part of
        // "/samples/foo/" gives the name "foo".
        return new Path( getPath() ).lastSegment();
    }

    public InputStream openInputStream( int options, IProgressMonitor monitor )
        throws CoreException
    {
        throw new CoreException( new Status( IStatus.ERROR, "com.nokia.wrt.samples",
            "Cannot open stream for a directory" ) );
    }
}
