/*
 * Supplies the samples tree's icons and labels. Categories and sample projects supply their own
 * images, projects through the plug-in's project types registry. Any other element is treated as a
 * file store: a directory gets the workbench folder icon, and a file gets the icon of the editor
 * the IDE picks for its name. The text of every element is its file store name.
 */
package com.nokia.wrt.samples.internal.view;

import com.nokia.wrt.samples.internal.SamplesPlugin;
import com.nokia.wrt.samples.model.ISampleProject;
import com.nokia.wrt.samples.model.ISamplesCategory;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class SamplesLabelProvider extends LabelProvider
{

    public Image getImage( Object element )
    {
        if( element instanceof ISamplesCategory )
        {
            return ( (ISamplesCategory)element ).getImage();
        }
        if( element instanceof ISampleProject )
        {
            return SamplesPlugin.getDefault().getProjectTypesRegistry()
                .getProjectImage( (ISampleProject)element );
        }
        // An element that is neither a category nor a project must be an IFileStore, or this cast
        // throws.
        IFileStore store = (IFileStore)element;
        if( store.fetchInfo().isDirectory() )
        {
            return PlatformUI.getWorkbench().getSharedImages().getImage( ISharedImages.IMG_OBJ_FOLDER );
        }

        String filename = store.getName();
        try
        {
            // The editor is chosen from the file name alone; true lets the IDE infer a content
            // type from that name.
            IEditorDescriptor editor = IDE.getEditorDescriptor( filename, true );
            ImageRegistry registry = SamplesPlugin.getDefault().getImageRegistry();
            // Editor images are cached in the plug-in's image registry under "editor#" plus the
            // editor id, so each editor's image is built once and shared by every file it opens.
            Image image = registry.get( "editor#" + editor.getId() );
            if( image == null )
            {
                registry.put( "editor#" + editor.getId(), editor.getImageDescriptor() );
                image = registry.get( "editor#" + editor.getId() );
            }
            return image;
        }
        catch( PartInitException e )
        {
            // No icon is shown when no editor descriptor can be found.
            return null;
        }
    }

    public String getText( Object element )
    {
        return ( (IFileStore)element ).getName();
    }

}
