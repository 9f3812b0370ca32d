/*
 * Writes one-line status messages to the designer console whenever a style is updated, either a
 * declaration in a stylesheet or an inline style on an element. One lazily created instance keeps
 * a call counter shared by both emitStatus methods, and the console is activated only on the first
 * call. Each message is built and printed later on the UI thread through Display.asyncExec, in
 * blue, on a fresh message stream that is closed after its single line.
 */
package com.nokia.wt.designer.console;

import com.nokia.wt.designer.Activator;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.wst.css.core.internal.document.CSSNodeImpl;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public class DesignerConsoleLogger
{
	
	/**
	 * Never reassigned in this class, so the first emitStatus call activates the console.
	 */
	private boolean activateOnFirstStatus = true;
	
	/**
	 * Counts calls across both emitStatus overloads; only the value 1 triggers activation, so
	 * later calls never reactivate the console.
	 */
	private int statusCount;
	
	private static DesignerConsoleLogger instance;
	
	public static DesignerConsoleLogger getInstance()
	{
		if (instance == null)
		{
			instance = new DesignerConsoleLogger();
		}
		
		return instance;
	}
	
	private DesignerConsoleLogger()
	{
	}
	
	public void emitStatus(final String cssProperty, final String cssValue, final String selector, final CSSNodeImpl decItem)
	{
		statusCount++;
		if (activateOnFirstStatus && statusCount == 1)
		{
			ConsoleFactory.activateConsole();
		}
		
		final Display display =  PlatformUI.getWorkbench().getDisplay();
		
		display.asyncExec (new Runnable () 
		{
			public void run() 
			{
				Color color = display.getSystemColor (SWT.COLOR_BLUE);
				MessageConsole console = ConsoleFactory.getConsole();
				MessageConsoleStream consoleStream = console.newMessageStream();
				consoleStream.setColor (color);
				ICSSModel cssModel = decItem.getOwnerDocument().getModel();
				
				String baseLoc = cssModel.getBaseLocation();
				int startOffset = decItem.getStartOffset();
				// getLineOfOffset is zero-based, hence the +1; e.g. a declaration starting at
				// offset 120 on line index 4 and ending at 140 is reported as [path:5:120:20].
				int line = cssModel.getStructuredDocument().getLineOfOffset(startOffset) + 1;
				// The bracketed location uses the path:line:offset:length order that
				// DesignerConsolePatternMatchListener splits on ':' to build a file link.
				String status = new StringBuilder("Updated style [")
				.append(cssProperty).append(": ")
				.append(cssValue)
				.append("] in ")
				.append(selector)				
				.append(" in => [" )
				.append(baseLoc)
				.append(":")
				.append(line)
				.append(":")
				.append(startOffset)
				.append(":")
			    .append(decItem.getEndOffset() - startOffset)
				.append("]")		
				.toString();
				consoleStream.println (status);
				try 
				{
					consoleStream.close();
				} 
				catch (IOException e) 
				{
					Activator.log(e);
				}
			}
		});		
	}
	
	
	/**
	 * Same flow as the declaration overload, but the offsets and line come from the element and
	 * its DOM model, and the element's local name takes the place of a selector.
	 */
	public void emitStatus(final String styles, final IDOMElement idomElement)
	{
		statusCount++;
		if (activateOnFirstStatus && statusCount == 1)
		{
			ConsoleFactory.activateConsole();
		}
		
		final Display display =  PlatformUI.getWorkbench().getDisplay();
		
		display.asyncExec (new Runnable () 
		{
			public void run() 
			{
				Color color = display.getSystemColor (SWT.COLOR_BLUE);
				MessageConsole console = ConsoleFactory.getConsole();
				MessageConsoleStream consoleStream = console.newMessageStream();
				consoleStream.setColor (color);
				IDOMModel domModel = idomElement.getModel();
				
				String baseLoc = domModel.getBaseLocation();
				int startOffset = idomElement.getStartOffset();
				int line = domModel.getStructuredDocument().getLineOfOffset(startOffset) + 1;
				String status = new StringBuilder("Updated inline style [")
				.append(styles)
				.append("] for ")
					.append(idomElement.getLocalName())
				.append(" in => [" )
				.append(baseLoc)
				.append(":")
				.append(line)
				.append(":")
				.append(startOffset)
				.append(":")
			    .append(idomElement.getEndOffset() - startOffset)
				.append("]")		
				.toString();
				consoleStream.println (status);
				try 
				{
					consoleStream.close();
				} 
				catch (IOException e) 
				{
					Activator.log(e);
				}
			}
		});		
	}
	

}
