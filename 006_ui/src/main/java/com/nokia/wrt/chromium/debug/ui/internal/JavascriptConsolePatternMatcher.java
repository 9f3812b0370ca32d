package com.nokia.wrt.chromium.debug.ui.internal;

import com.nokia.wrt.chromium.debug.ui.WRTDebugUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.ui.console.FileLink;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.console.IPatternMatchListenerDelegate;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

/**
 * A pattern match listener that turns file references of the form
 * "(path:line)" in the Javascript console into hyperlinks.
 *
 * Paths relative to the project attached to the console are replaced with
 * FileLinks that open the file in the workspace at the given line. URLs are
 * left untouched.
 */
public class JavascriptConsolePatternMatcher implements IPatternMatchListenerDelegate
{

    private TextConsole console;

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ui.console.IPatternMatchListenerDelegate#connect(org.eclipse
     * .ui.console.TextConsole)
     */
    public void connect(TextConsole console)
    {
        this.console = console;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.console.IPatternMatchListenerDelegate#disconnect()
     */
    public void disconnect()
    {
        this.console = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.ui.console.IPatternMatchListener#matchFound(org.eclipse.ui
     * .console.PatternMatchEvent)
     */
    public void matchFound(PatternMatchEvent event)
    {
        int offset = event.getOffset();
        int length = event.getLength();

        try
        {
            // Drops the surrounding parentheses. A match "(a/b.js:12)" at offset 10 with length 11
            // gives "a/b.js:12", read from offset 11 with length 9.
            String matchText = console.getDocument().get(offset + 1,length - 2);
            // Only the first two pieces are used. URLs split at their scheme, but they are skipped
            // below anyway.
            String[] parts = matchText.split(":");
            String filePart = parts[0];
            String linePart = null;
            if (parts.length > 1)
            {
                linePart = parts[1];
            }
            int lineNumber = 0;
            if (linePart != null)
            {
                try
                {
                    // A line part that is not a number leaves the line at 0.
                    lineNumber = Integer.valueOf(linePart);
                } catch (NumberFormatException e)
                {
                }
            }

            // Text containing "://" is treated as a URL and stays plain text.
            if (!matchText.contains("://"))
            {
                IProject project = getProject();

                if (project != null)
                {
                    IResource member = project.findMember(new Path(filePart));
                    if (member instanceof IFile)
                    {
                        // Offset and length of -1 mean the link targets a line rather than a
                        // character range; a null editor id uses the default editor.
                        FileLink link = new FileLink((IFile) member,null,-1,-1,lineNumber);
                        // The hyperlink covers the whole match, parentheses included.
                        console.addHyperlink(link,offset,length);
                    }
                }
            }
        } catch (BadLocationException e)
        {
            WRTDebugUIPlugin.log(e);
        }
    }

    /**
     * @return the IProject associated to the current process' console or null
     *         if the console isn't attached to a WRT launch process.
     */
    private IProject getProject()
    {
        IProject result = null;
        if (console != null)
        {
            // Set by JavascriptConsoleFactory; it is null until a WRT launch has been seen.
            result = (IProject) console.getAttribute(JavascriptConsoleFactory.CONSOLE_PROJECT_ATTR);
        }
        return result;
    }
}
