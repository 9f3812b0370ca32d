/*
 * Top node of the samples file system, built from the "project" extension point of
 * com.nokia.wrt.samples. The constructor groups each "directory" configuration element by its
 * groupLabel attribute, creating one DirectoryCategory per distinct label, and these categories
 * are the root's only children, listed and looked up by label. The root reports itself as an
 * existing directory named "/" with no parent. It cannot be read as a stream, and it gets its URI
 * from SamplesFileSystem.createURI.
 */
package com.nokia.wrt.samples.internal.model;

import com.nokia.wrt.samples.model.ISamplesCategory;
import com.nokia.wrt.samples.model.ISamplesRoot;

import java.io.InputStream;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public final class SamplesRoot extends FileStore implements ISamplesRoot
{
    /**
     * Keyed by group label; being a TreeMap, it returns childNames in the labels' natural string
     * order.
     */
    private final Map<String, ISamplesCategory> categories = new TreeMap<String, ISamplesCategory>();

    public SamplesRoot()
    {
        // read extensionpoint contents
        IExtensionRegistry ereg = Platform.getExtensionRegistry();
        IExtensionPoint point = ereg.getExtensionPoint( "com.nokia.wrt.samples", "project" );
        // Elements whose name is not "directory" are skipped.
        for( IConfigurationElement element: point.getConfigurationElements() )
        {
            if( "directory".equals( element.getName() ) )
            {
                String grpLabel = element.getAttribute( "groupLabel" );
                // Elements that share a label go into one category: two directory elements both
                // labelled "Basic" give a single category holding both.
                ISamplesCategory cat = categories.get( grpLabel );
                if( cat == null )
                {
                    cat = new DirectoryCategory( this, grpLabel );
                    categories.put( grpLabel, cat );
                }
                ( (DirectoryCategory)cat ).addElementToCategoryList( element );
            }
        }
    }
    
    public String[] childNames( int options, IProgressMonitor monitor )
        throws CoreException
    {
        // A new array of the labels in sorted order; options and monitor are not used.
        return categories.keySet().toArray( new String[categories.size()] );
    }

    public IFileInfo fetchInfo( int options, IProgressMonitor monitor )
        throws CoreException
    {
        // A null monitor, as the inherited fetchInfo() passes, stands for no progress reporting.
        if( monitor == null )
        {
            // A null monitor, as the inherited fetchInfo() passes, means no progress reporting.
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask( "Fetching info", 1 );
        // The info is built fresh on each call from constants alone, so the root always exists and
        // is a directory.
        FileInfo info = new FileInfo( getName() );
        info.setDirectory( true );
        info.setExists( true );
        monitor.worked( 1 );
        monitor.done();
        return info;
    }

    public IFileStore getChild( String name )
    {
        // A name that is not a category label gives null.
        return categories.get( name );
    }

    public String getName()
    {
        return "/";
    }

    public IFileStore getParent()
    {
        return null;
    }

    public InputStream openInputStream( int options, IProgressMonitor monitor )
        throws CoreException
    {
        throw new CoreException( new Status( IStatus.ERROR, "com.nokia.wrt.samples", "This is samples root" ) );
    }

    public URI toURI()
    {
        return SamplesFileSystem.createURI( this );
    }
}
