/*
 * Orders the samples tree by kind: categories rank 1, sample projects 2, folders 3 and files 4,
 * and any other element comes first at 0. The inherited comparison orders elements within each
 * rank.
 */
package com.nokia.wrt.samples.internal.view;

import com.nokia.wrt.samples.model.ISampleProject;
import com.nokia.wrt.samples.model.ISamplesCategory;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.viewers.ViewerSorter;

public class SamplesSorter extends ViewerSorter
{
    @Override
    public int category( Object element )
    {
        if( element instanceof ISamplesCategory )
        {
            return 1;
        }
        if( element instanceof ISampleProject )
        {
            return 2;
        }
        if( element instanceof IFileStore )
        {
            if( ( (IFileStore)element ).fetchInfo().isDirectory() )
            {
                return 3;
            }
            return 4;
        }
        return 0;
    }
}
