/*
 * Workbench view that shows the samples file system as a single-selection tree rooted at the
 * plug-in's samples root. createPartControl sets up one TreeViewer, held in the tree field, with
 * content, label and sorter providers, an open listener, a context menu, toolbar actions, a global
 * copy handler, dragging files out, and the site's selection provider. The inner drag listener and
 * openElement read that field later. Opening a directory toggles its expansion. Opening a file
 * puts it in the default text editor, as a workspace file if an existing one maps to its URI, or
 * else as an external file store.
 */
package com.nokia.wrt.samples.internal.view;

import com.nokia.wrt.samples.internal.SamplesPlugin;
import com.nokia.wrt.samples.internal.actions.CollapseAllAction;
import com.nokia.wrt.samples.internal.actions.CopyAction;
import com.nokia.wrt.samples.internal.actions.ImportSampleAction;
import com.nokia.wrt.samples.internal.actions.OpenAction;
import com.nokia.wrt.samples.internal.actions.RunSampleAction;
import com.nokia.wrt.samples.model.ISamplesCategory;

import java.util.ArrayList;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ViewPart;

public class SamplesView extends ViewPart
{
    /**
     * Assigned only in createPartControl; the drag listener, openElement and setFocus all rely on
     * it having run.
     */
    private TreeViewer tree;
    
    /**
     * Lets the single selected file be dragged out of the view as an absolute local path, using
     * FileTransfer.
     */
    private final class DragFilesListener extends DragSourceAdapter
    {

        public void dragStart( DragSourceEvent event )
        {
            // The drag is refused by default, and only an existing, non-directory IFileStore as
            // the first selected element allows it, so folders and non-store elements cannot be
            // dragged.
            event.doit = false;
            IStructuredSelection selection = (IStructuredSelection)tree.getSelection();
            if( !selection.isEmpty() )
            {
                Object data = selection.getFirstElement();
                if( data instanceof IFileStore )
                {
                    IFileInfo info = ( (IFileStore)data ).fetchInfo();
                    event.doit = info.exists() && !info.isDirectory();
                }
            }
        }

        public void dragSetData( DragSourceEvent event )
        {
            // The same check as dragStart, made again because the selection is read afresh when
            // the drop target asks for data.
            event.doit = false;
            IStructuredSelection selection = (IStructuredSelection)tree.getSelection();
            if( !selection.isEmpty() )
            {
                Object data = selection.getFirstElement();
                if( data instanceof IFileStore )
                {
                    IFileStore store = (IFileStore)data;
                    IFileInfo info = store.fetchInfo();
                    if( info.exists() && !info.isDirectory() )
                    {
                        event.doit = true;
                        try
                        {
                            // FileTransfer takes an array of absolute paths, so the store is first
                            // turned into a local java.io.File; if that throws, the error is only
                            // logged.
                            event.data = new String[]{store.toLocalFile( EFS.NONE, new NullProgressMonitor() ).getAbsolutePath()};
                        }
                        catch( CoreException e )
                        {
                            SamplesPlugin.log( e );
                        }
                    }
                }
            }
        }

        public void dragFinished( DragSourceEvent event )
        {
            //do nothing
        }

    }

    public void createPartControl( Composite parent )
    {
        // SWT.SINGLE matters, because every handler below acts only on the first selected element.
        tree = new TreeViewer( parent, SWT.SINGLE );
        tree.setContentProvider( new SamplesContentProvider() );
        tree.setLabelProvider( new SamplesLabelProvider() );
        tree.setSorter( new SamplesSorter() );
        tree.addOpenListener( new IOpenListener()
        {
            public void open( OpenEvent event )
            {
                IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                if( !selection.isEmpty() )
                {
                    // The cast requires every element that can be opened in the tree to be an
                    // IFileStore.
                    openElement( (IFileStore)selection.getFirstElement() );
                }
            }
        } );
        tree.setInput( SamplesPlugin.getDefault().getSamplesRoot() );
        final IAction openAction = new OpenAction( tree );
        IAction runAction = new RunSampleAction( tree );
        IAction importAction = new ImportSampleAction( tree, getSite().getPage() );
        final IAction copyAction = ActionFactory.COPY.create( getSite().getWorkbenchWindow() );
        // The menu is built once with named groups. For each right-click, open and copy are moved
        // into OPEN_EXT and EDIT_START, and MB_ADDITIONS plus registerContextMenu let other
        // plug-ins add items.
        final MenuManager fileMenu = new MenuManager( "#popup" );
        fileMenu.add( openAction );
        fileMenu.add( new GroupMarker( IWorkbenchActionConstants.OPEN_EXT ) );
        fileMenu.add( new Separator( IWorkbenchActionConstants.EDIT_START ) );
        fileMenu.add( copyAction );
        fileMenu.add( new GroupMarker( IWorkbenchActionConstants.EDIT_END ) );
        fileMenu.add( new Separator( IWorkbenchActionConstants.PROJ_START ) );
        fileMenu.add( importAction );
        fileMenu.add( runAction );
        fileMenu.add( new GroupMarker( IWorkbenchActionConstants.PROJ_END ) );
        fileMenu.add( new Separator( IWorkbenchActionConstants.MB_ADDITIONS ) );
        getSite().registerContextMenu( fileMenu, tree );

        IActionBars actionBars = getViewSite().getActionBars();
        IToolBarManager toolBarManager = actionBars.getToolBarManager();
        toolBarManager.add( importAction );
        toolBarManager.add( runAction );
        toolBarManager.add( new Separator() );
        toolBarManager.add( new CollapseAllAction( tree ) );
        // The workbench Copy command is routed to CopyAction for this view, while the copyAction
        // in the menu is the workbench's retargetable copy.
        actionBars.setGlobalActionHandler( ActionFactory.COPY.getId(), new CopyAction( tree ) );
        
        // The menu is set up again on each right-click because its entries depend on the selected
        // element.
        tree.getTree().addMenuDetectListener( new MenuDetectListener()
        {
            
            public void menuDetected( MenuDetectEvent e )
            {
                IStructuredSelection selection = (IStructuredSelection)tree.getSelection();
                // Cleared first, so an empty selection, a category or a non-store element shows no
                // menu at all.
                tree.getTree().setMenu( null );
                if( !selection.isEmpty() )
                {
                    Object element = selection.getFirstElement();
                    if( element instanceof IFileStore && !(element instanceof ISamplesCategory) )
                    {
                        IFileInfo info = ((IFileStore)element).fetchInfo();
                        // Both items are removed by equal contribution items before being added
                        // back, so repeated right-clicks don't pile up copies. For a directory
                        // they stay removed, and its menu offers only import, run and contributed
                        // items.
                        fileMenu.remove( new ActionContributionItem( copyAction ) );
                        fileMenu.remove( new ActionContributionItem( openAction ) );
                        if( !info.isDirectory() )
                        {
                            fileMenu.appendToGroup( IWorkbenchActionConstants.OPEN_EXT, openAction );
                            fileMenu.appendToGroup( IWorkbenchActionConstants.EDIT_START, copyAction );
                        }
                        Menu menu = fileMenu.createContextMenu( tree.getControl() );
                        tree.getTree().setMenu( menu );
                    }
                }
            }
        } );
        
        // Only copy drops are offered, and only as files.
        tree.addDragSupport( DND.DROP_COPY, new Transfer[]{ FileTransfer.getInstance() }, new DragFilesListener() );

        // Publishing the viewer as the site's selection provider lets workbench actions and other
        // views see the selected sample.
        getViewSite().setSelectionProvider( tree );
    }

    private void openElement( IFileStore element )
    {
        // Folders toggle instead of opening: an expanded one collapses together with all its
        // descendants, and a collapsed one expands by a single level.
        if( element.fetchInfo().isDirectory() )
        {
            if( tree.getExpandedState( element ) )
            {
                tree.collapseToLevel( element, TreeViewer.ALL_LEVELS );
            }
            else
            {
                tree.expandToLevel( element, 1 );
            }
            
        }
        else
        {
            IWorkbench workbench = PlatformUI.getWorkbench();
            try
            {
                // Needs an active window and page; a failed editor open is logged, not shown to
                // the user.
                openTextEditorOnFileStore( workbench.getActiveWorkbenchWindow().getActivePage(), element );
            }
            catch( PartInitException e )
            {
                SamplesPlugin.log( e );
            }
        }
    }

    // opens the file store in the default text editor
    public static IEditorPart openTextEditorOnFileStore( IWorkbenchPage page, IFileStore fileStore )
        throws PartInitException
    {
        // Both arguments are required; a null one raises IllegalArgumentException before any
        // lookup.
        if( page == null )
            throw new IllegalArgumentException();
        if( fileStore == null ) { throw new IllegalArgumentException(); }

        //Get the input
        IEditorInput input = getEditorInput( fileStore );

        //Get the editor descriptor
        IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
        // Always the default text editor, looked up by id, whatever editor the file's name would
        // otherwise pick; if it isn't registered, a PartInitException is thrown.
        IEditorDescriptor textEditor = editorReg
            .findEditor( "org.eclipse.ui.DefaultTextEditor" );
        if( textEditor == null )
        {
            throw new PartInitException( IDEWorkbenchMessages.IDE_noFileEditorFound );
        }

        //Open the file
        return page.openEditor( input, textEditor.getId() );
    }

    private static IEditorInput getEditorInput( IFileStore fileStore )
    {
        // A store that maps to an existing workspace file opens as that workspace resource; any
        // other store opens through the file store itself.
        IFile workspaceFile = getWorkspaceFile( fileStore );
        if( workspaceFile != null )
        {
            return new FileEditorInput( workspaceFile );
        }
        return new FileStoreEditorInput( fileStore );
    }

    private static IFile getWorkspaceFile( IFileStore fileStore )
    {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // Several workspace files can map to one location URI; only existing ones are kept, and
        // the first of them is used.
        IFile[] files = root.findFilesForLocationURI( fileStore.toURI() );
        files = filterNonExistentFiles( files );
        if( files == null || files.length == 0 )
        {
            return null;
        }
        //choose the first existing file
        return files[0];
    }

    private static IFile[] filterNonExistentFiles( IFile[] files )
    {
        // A null array passes through as null, and an empty or all-missing array becomes an empty
        // one; getWorkspaceFile treats both as no match.
        if( files == null )
        {
            return null;
        }

        int length = files.length;
        ArrayList existentFiles = new ArrayList( length );
        for( int i = 0; i < length; i++ )
        {
            if( files[i].exists() )
            {
                existentFiles.add( files[i] );
            }
        }
        return (IFile[])existentFiles.toArray( new IFile[existentFiles.size()] );
    }

    public void setFocus()
    {
        tree.getControl().setFocus();
    }
}
