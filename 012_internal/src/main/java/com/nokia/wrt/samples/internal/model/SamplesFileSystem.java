/*
 * Eclipse file system provider for the samples tree, rooted at the one SamplesRoot built when the
 * provider is constructed. getStore resolves paths and URIs by passing their segments to that
 * root. createURI goes the other way, from a store up through its parents, to rebuild a "samples"
 * scheme URI. createFileOrDirectory picks a folder or file node for a bundle URL by its trailing
 * slash.
 */
package com.nokia.wrt.samples.internal.model;

import com.nokia.wrt.samples.internal.SamplesPlugin;
import com.nokia.wrt.samples.model.ISamplesRoot;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public class SamplesFileSystem extends FileSystem
{
    private final ISamplesRoot root;

    public SamplesFileSystem()
    {
        this.root = new SamplesRoot();
    }

    public ISamplesRoot getRoot()
    {
        return root;
    }

    public IFileStore getStore( IPath path )
    {
        // An empty path, such as the path of a URI "samples:/", names the root itself rather than
        // one of its children.
        if( path.segmentCount() == 0 )
        {
            return root;
        }

        return root.getFileStore( path );
    }

    public IFileStore getStore( URI uri )
    {
        return getStore( new Path( uri.getPath() ) );
    }

    public static URI createURI( IFileStore store )
    {
        IPath path = new Path( store.getName() );

        IFileStore parent = store.getParent();
        // Prepends each ancestor's name until a store reports no parent; SamplesRoot ends the
        // chain, and its name "/" makes the rebuilt path absolute.
        while( parent != null )
        {
            path = new Path( parent.getName() ).append( path );
            parent = parent.getParent();
        }

        try
        {
            return new URI( "samples", path.toString(), "" );
        }
        catch( URISyntaxException e )
        {
            SamplesPlugin.log( e );
            // The failure is logged and null is returned, so callers of createURI,
            // SamplesRoot.toURI among them, must allow for null.
            return null;
        }
    }

    public static IFileStore createFileOrDirectory( Bundle bundle, URL url, IFileStore parent )
    {
        // A URL whose file part ends in "/" becomes a SampleBundleFolder; any other URL becomes a
        // SampleBundleFile.
        if( url.getFile().endsWith( "/" ) )
        {
            return new SampleBundleFolder( bundle, url, parent );
        }
        else
        {
            return new SampleBundleFile( bundle, url, parent );
        }
    }
}
