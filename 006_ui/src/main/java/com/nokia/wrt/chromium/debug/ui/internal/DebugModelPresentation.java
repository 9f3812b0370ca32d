/*
 * Supplies the debug UI with value details and with editor inputs for scripts, line breakpoints
 * and adaptable elements, and leaves editor choice and input creation to SourceUtils. Labels and
 * images come back null, so other presentations supply them, and attribute settings are ignored.
 */
package com.nokia.wrt.chromium.debug.ui.internal;

import com.nokia.wrt.chromium.debug.ui.WRTDebugUIPlugin;
import com.nokia.wrt.chromium.debug.ui.internal.actions.SourceUtils;

import org.chromium.debug.core.model.Value;
import org.chromium.sdk.Script;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;

public class DebugModelPresentation extends LabelProvider implements IDebugModelPresentation
{
    //--- IDebugModelPresentation:

    @Override
    public void computeDetail(IValue value, IValueDetailListener listener)
    {
        // Values not from the Chromium model get an empty detail string, and the listener is still
        // called so the waiting view always gets an answer.
        String result = "";
        if (value instanceof Value)
        {
            result = ((Value) value).getJsValue().getValueString();
        }
        listener.detailComputed(value,result);
    }

    @Override
    public Image getImage(Object element)
    {
        return null;
    }

    @Override
    public String getText(Object element)
    {
        return null;
    }

    @Override
    public void setAttribute(String attribute,Object value)
    {
    }

    @Override
    public String getEditorId(IEditorInput input,Object element)
    {
        return SourceUtils.getEditorId(input);
    }

    @Override
    public IEditorInput getEditorInput(Object element)
    {
        // Stays null when the element is of no handled type or when building the input fails; such
        // failures are logged rather than thrown.
        IEditorInput result = null;
        // Branches are tried in order, so an element that matches more than one type takes the
        // first branch that applies.
        if (element instanceof Script)
        {
            try
            {
                result = SourceUtils.createEditorInput((Script) element);
            } catch (CoreException e)
            {
                WRTDebugUIPlugin.log(e);
            }
        } else if (element instanceof ILineBreakpoint)
        {
            ILineBreakpoint bp = (ILineBreakpoint) element;
            // Only breakpoints whose marker sits on a workspace file get an input; markers on
            // projects or folders leave the result null.
            IResource resource = bp.getMarker().getResource();
            if (resource instanceof IFile)
            {
                try
                {
                    result = SourceUtils.createEditorInput((IFile) resource,bp.getLineNumber());
                } catch (CoreException e)
                {
                    WRTDebugUIPlugin.log(e);
                }
            }
        } else if (element instanceof IAdaptable)
        {
            IAdaptable adaptable = (IAdaptable) element;
            IFile file = adaptable.getAdapter(IFile.class);
            if (file != null)
            {
                try
                {
                    result = SourceUtils.createEditorInput(file,0);
                } catch (CoreException e)
                {
                    WRTDebugUIPlugin.log(e);
                }
            }
        }
        return result;
    }
}
