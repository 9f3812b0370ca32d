package com.nokia.wt.designer.console;

import com.nokia.wt.designer.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.ui.console.FileLink;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.console.IPatternMatchListenerDelegate;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

public class  DesignerConsolePatternMatchListener implements  IPatternMatchListenerDelegate 
{

	private TextConsole console;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.console.IPatternMatchListenerDelegate#connect(org.eclipse.ui.console.TextConsole)
	 */
	public void connect(TextConsole console) 
	{
		this.console = console;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.console.IPatternMatchListenerDelegate#disconnect()
	 */
	public void disconnect() 
	{
		this.console = null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.console.IPatternMatchListenerDelegate#matchFound(org.eclipse.ui.console.PatternMatchEvent)
	 */
	public void matchFound(PatternMatchEvent event) 
	{
		// The match is taken to start and end with a bracket, which is trimmed off both for
		// reading and for the link; a match at offset 100 of length 18 reads 16 characters from
		// 101.
		int beginOffset = event.getOffset()+1;
		int length = event.getLength()-2;
		try 
		{
			// extract the string that matched the pattern
			String matchText = console.getDocument().get(beginOffset,length); 
			// Fields are split on ':', so the path itself must not contain a colon. At least path
			// and line are required.
			String[] tokens = matchText.split(":");
			if (tokens.length < 2)
			{
				return;
			}
	        // find the resource by path
			IFile file = (IFile)ResourcesPlugin.getWorkspace().getRoot().
                    findMember(tokens[0]);
            // No workspace member at that path means no link is added.
            if(file == null)
            {
            	return;
            }
            int fOffset = -1;
            int fLength = -1;
            // With only path and line, offset and length stay -1 and the link goes by line alone.
            if (tokens.length == 4)
            {
            	fOffset = Integer.parseInt(tokens[2]);
                fLength = Integer.parseInt(tokens[3]);            	
            }
            // open the source editor on the resource
            FileLink fileLink = new FileLink(file,
            		          null, // editor id - uses default if null 
                    			fOffset, // start offset - ignored if negative
                    			fLength, // length - ignored if negative
                    			Integer.parseInt(tokens[1])); // line

            
            // create the hyperlink to the file
            console.addHyperlink(fileLink, beginOffset,length);
		} 
		catch (BadLocationException e) 
		{	
			Activator.log(e);
		}
	}	
}
