/*
 * Logs Chrome debugger protocol traffic for one launch at a time. Data read from the browser and
 * written to it is echoed into a dedicated console in two colours and, when a file could be made,
 * into an XML file under the project's dbg-protocol folder. The SDK passes its transport reader
 * and writer through wrapReader and wrapWriter, and the wrappers forward each call before copying
 * the data to the console and to the file. fileState groups each run of same-direction data into
 * one CDATA element. handleEos closes the file when the SDK reports end of stream, when a new
 * session starts, or when the tracked launch is removed.
 */
package com.nokia.wrt.chromium.debug.ui.internal;

import com.nokia.wrt.chromium.debug.core.WRTDebugPlugin;
import com.nokia.wrt.chromium.debug.ui.WRTDebugUIPlugin;
import com.nokia.wrt.core.packager.WRTPackagerConstants;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.chromium.sdk.ConnectionLogger;
import org.chromium.sdk.LineReader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * A protocol logger, used within the Web SDK for logging the Chrome Debugger
 * Protocol messages between debugger backend and the browser. This logger
 * performs two types of logging:
 * <ul>
 * <li>Human readable output in a new, dedicated eclipse console</li>
 * <li>Machine readable XML written to a file. Within an eclipse debug session,
 * a new folder ("dbg-protocol") will appear, containing new files for each
 * debug session.</li>
 * </ul>
 */
public class WrtConnectionLogger implements ConnectionLogger, ILaunchesListener
{

    private IProject project;
    private IFile logFile;
    private MessageConsole console;
    private MessageConsoleStream readLog;
    private MessageConsoleStream writeLog;
    private ILaunch launch;
    /**
     * Set once handleEos has finished a session, so later end-of-stream or launch-removal calls do
     * nothing until newSession resets it.
     */
    private boolean sessionClosed;

    /**
     * Null when no log file could be created or after the session was closed; every file write
     * checks it, so logging then goes to the console only.
     */
    private PrintWriter logWriter;

    // Time at which logging started; tag timestamps are offsets from it.
    private long timeBase;

    // Tag templates; {0} is replaced by the time offset.
    private static final String BEGIN_READ = "<browser t=\"{0}\"><![CDATA[";
    /**
     * Each BEGIN constant opens a CDATA section that the matching END constant closes, so protocol
     * text is kept verbatim inside the XML element.
     */
    private static final String END_READ = "]]></browser>";
    private static final String BEGIN_WRITE = "<debugger t=\"{0}\"><![CDATA[";
    private static final String END_WRITE = "]]></debugger>";

    /**
     * Tracks which element is open in the file: none, a browser element or a debugger element.
     */
    enum FileState {
        NONE,READING,WRITING
    }

    private FileState fileState = FileState.NONE;

    private static final String FOLDER_NAME = "dbg-protocol";

    /**
     * Must run on the UI thread because it reads the workbench display for the stream colours; the
     * factory builds it inside a WorkbenchJob.
     */
    WrtConnectionLogger(IProject project,IProgressMonitor monitor,ILaunch launch)
    {
        this.project = project;
        this.launch = launch;
        console = new MessageConsole("Web SDK debug protocol",null,false);
        IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
        consoleManager.addConsoles(new IConsole[] { console });
        Display display = WRTDebugUIPlugin.getDefault().getWorkbench().getDisplay();
        readLog = console.newMessageStream();
        readLog.setColor(display.getSystemColor(SWT.COLOR_DARK_BLUE));
        writeLog = console.newMessageStream();
        writeLog.setColor(display.getSystemColor(SWT.COLOR_DARK_GREEN));
        // A failure to create the file is only logged and reported in the console, and the
        // constructor still completes.
        initializeLogFile();

        // Add a launch listener to close this logger's file when the current
        // launch is closed.
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        manager.addLaunchListener(this);
    }

    /**
     * Configures and enables a new logging session.
     */
    public synchronized void newSession(IProject project,ILaunch launch)
    {
        // Closes the previous session's file first and writes its closing tags, so each session
        // gets its own file.
        if (logWriter != null)
        {
            handleEos();
        }
        console.clearConsole();
        this.project = project;
        this.launch = launch;
        initializeLogFile();
        // Reset only after the new file is open, so that the next handleEos acts on it.
        sessionClosed = false;

    }

    // ConnectionLogger overrides

    public synchronized void handleEos()
    {
        // A closed session and a missing writer both make this a no-op, so it can be called
        // several times per session.
        if (sessionClosed || logWriter == null)
        {
            return;
        }
        try
        {
            // Closes whichever element is still open before closing the root, which keeps the
            // document well-formed.
            if (fileState == FileState.READING)
            {
                logWriter.println(END_READ);
            } else if (fileState == FileState.WRITING)
            {
                logWriter.println(END_WRITE);
            }
            fileState = FileState.NONE;
            logWriter.println("</protocolLog>");
            logWriter.close();
            logWriter = null;
            // Refresh the parent folder (which may not be in sync with the
            // disk).
            logFile.getParent().refreshLocal(IResource.DEPTH_ONE,new NullProgressMonitor());
        } catch (CoreException e)
        {
            WRTDebugUIPlugin.log(e);
        }
        // Set even if the refresh failed, because the writer is already closed by then.
        sessionClosed = true;
    }

    @Override
    public void setConnectionCloser(ConnectionCloser connectionCloser)
    {
    }

    public void start()
    {
        console.activate();
        readLog.println("Data from browser in this color.");
        writeLog.println("Data sent to browser in this color.");
        writeLog.println();
        // timeBase is set only on the first start, so the offsets in later session files keep
        // counting from the first session.
        if (timeBase == 0)
        {
            timeBase = System.currentTimeMillis();
        }
    }

    // Non-interface methods

    /**
     * Make a new dbg-protocol/dbgxxxx.xml file within the given project, for
     * subsequent logging. Write the file's preamble.
     */
    private void initializeLogFile()
    {
        // Locals are copied to the fields only at the end, so a failure part-way leaves logWriter
        // null, and that disables file logging.
        IFile initlogFile = null;
        PrintWriter initlogWriter = null;
        IProgressMonitor monitor = new NullProgressMonitor();
        try
        {
            // Make sure the local FS is in sync, so the following call
            // succeeds.
            project.refreshLocal(IResource.DEPTH_ONE,monitor);
            IFolder folder = project.getFolder(FOLDER_NAME);
            if (!folder.exists())
            {
                folder.create(IResource.NONE,true,monitor);
                // Prevent this folder's contents from being packaged as an
                // application.
                folder.setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY,Boolean.TRUE.toString());
            }
            // The file is made only when the folder exists, whether it was there already or was
            // just created.
            if (folder.exists())
            {
                // The name holds month, day and 12-hour time with an AM/PM marker, so it is
                // distinct only to the second. A second session in the same second makes create
                // throw a CoreException, which leaves console-only logging.
                SimpleDateFormat format = new SimpleDateFormat("MMdd-hhmmssa");
                String name = "dbg" + format.format(new Date()) + ".xml";
                initlogFile = folder.getFile(name);
                // Create the empty file through the workspace so it exists on
                // disk before writing to it directly.
                String initialContent = "";
                InputStream is = new ByteArrayInputStream(initialContent.getBytes("UTF-8"));
                initlogFile.create(is,true,monitor);
                // Prevent the content from being packaged as an application:
                initlogFile.setPersistentProperty(WRTPackagerConstants.EXCLUDE_PROPERTY,Boolean.TRUE.toString());
                // The raw location is the file's path on disk. The writer works there outside the
                // workspace, which is why handleEos refreshes the folder.
                File file = initlogFile.getRawLocation().toFile();
                initlogWriter = new PrintWriter(new BufferedWriter(new FileWriter(file,StandardCharsets.UTF_8)));
                initlogWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                initlogWriter.println("<protocolLog>");
            }
        } catch (Exception e)
        {
            WRTDebugUIPlugin.log(e);
            // The notice goes to the debugger-colour stream of the console.
            writeLog.println("Unable to create a folder or file. Logging to console only.");
        }
        logFile = initlogFile;
        logWriter = initlogWriter;
    }

    // Writes the given tag with the time elapsed since logging started.
    private void logTagWithTime(String tagTemplate)
    {
        // Example: with timeBase set 1500 ms before this call, the tag becomes <browser t="1,500">
        // in an English locale, because MessageFormat groups the digits. If start has not run,
        // timeBase is 0 and the offset is the absolute time in milliseconds.
        long timeOffset = System.currentTimeMillis() - timeBase;
        String tag = MessageFormat.format(tagTemplate,timeOffset);
        // Callers hold the logger's lock and have already checked that logWriter is non-null.
        logWriter.print(tag);
    }

    private synchronized void logReadToFile(String data,boolean includeLF) throws IOException
    {
        if (logWriter == null)
        {
            return;
        }
        // A browser element is opened only when the direction changes, after closing any open
        // debugger element; consecutive reads append to the same element.
        if (fileState != FileState.READING)
        {
            if (fileState == FileState.WRITING)
            {
                logWriter.println(END_WRITE);
            }
            logTagWithTime(BEGIN_READ);
        }
        fileState = FileState.READING;
        if (includeLF)
        {
            logWriter.println(data);
        } else
        {
            logWriter.print(data);
        }
    }

    private synchronized void logWriteToFile(String data,boolean includeLF) throws IOException
    {
        if (logWriter == null)
        {
            return;
        }
        // Mirrors logReadToFile with the roles of the two elements swapped.
        if (fileState != FileState.WRITING)
        {
            if (fileState == FileState.READING)
            {
                logWriter.println(END_READ);
            }
            logTagWithTime(BEGIN_WRITE);
        }
        fileState = FileState.WRITING;
        if (includeLF)
        {
            logWriter.println(data);
        } else
        {
            logWriter.print(data);
        }
    }

    public LoggableReader wrapReader(final LoggableReader streamReader)
    {
        return new WrtLoggableReader(streamReader);
    }

    public LoggableWriter wrapWriter(final LoggableWriter streamWriter)
    {
        try
        {
            // If the underlying writer cannot be obtained, the error goes to the core plugin's log
            // and null is returned to the SDK.
            return new WrtLoggableWriter(streamWriter);
        } catch (IOException e)
        {
            WRTDebugPlugin.log(e);
            return null;
        }
    }

    class WrtLoggableReader implements ConnectionLogger.LoggableReader
    {
        private final LineReader lineReader;

        private final LineReader wrappedLineReader;

        WrtLoggableReader(LoggableReader reader)
        {
            // Refuses to wrap one of this logger's own readers, which keeps data from being logged
            // twice.
            if (reader instanceof WrtLoggableReader)
            {
                throw new IllegalArgumentException();
            }
            wrappedLineReader = reader.getReader();
            lineReader = new LineReader()
            {
                @Override
                public int read(char[] cbuf,int off,int len) throws IOException
                {
                    int result = wrappedLineReader.read(cbuf,off,len);
                    // Only characters actually read are copied; a result of 0 or -1 at end of
                    // stream logs nothing.
                    if (result > 0)
                    {
                        String s = new String(cbuf,off,result);
                        readLog.write(s);
                        logReadToFile(s,false);
                    }
                    return result;
                }

                @Override
                public String readLine() throws IOException
                {
                    String result = wrappedLineReader.readLine();
                    if (result != null)
                    {
                        readLog.println(result);
                        // readLine strips the line terminator, so println adds one back in both
                        // the console and the file.
                        logReadToFile(result,true);
                    }
                    return result;
                }
            };
        }

        @Override
        public LineReader getReader()
        {
            return lineReader;
        }

        @Override
        public void markSeparatorForLog()
        {
            // The separator goes to the console only, whereas the writer's marker also closes the
            // file element.
            readLog.println();
        }
    }

    class WrtLoggableWriter implements ConnectionLogger.LoggableWriter
    {
        private final Writer wrappedWriter;

        WrtLoggableWriter(LoggableWriter loggableWriter) throws IOException
        {
            if (loggableWriter instanceof WrtLoggableWriter)
            {
                throw new IllegalArgumentException();
            }
            wrappedWriter = loggableWriter.getWriter();
        }

        @Override
        public Writer getWriter()
        {
            // Each call returns a new wrapper, and all of them share the same underlying writer
            // and logs.
            return new Writer()
            {
                @Override
                public void close() throws IOException
                {
                    wrappedWriter.close();
                }

                @Override
                public void flush() throws IOException
                {
                    wrappedWriter.flush();
                    writeLog.flush();
                    // Takes the logger's lock because handleEos may close logWriter and set it to
                    // null at the same time.
                    synchronized (WrtConnectionLogger.this)
                    {
                        if (logWriter != null)
                        {
                            logWriter.flush();
                        }
                    }
                }

                @Override
                public void write(char[] cbuf,int off,int len) throws IOException
                {
                    // Data is forwarded to the real transport before it is logged, so a write that
                    // throws is not logged.
                    wrappedWriter.write(cbuf,off,len);
                    if (len > 0)
                    {
                        String s = new String(cbuf,off,len);
                        writeLog.write(s);
                        logWriteToFile(s,false);
                    }
                }
            };
        }

        @Override
        public void markSeparatorForLog()
        {
            writeLog.println();
            // A write is complete.
            synchronized (WrtConnectionLogger.this)
            {
                // Closing the element after each complete message means the next write opens a new
                // element with a fresh time offset. fileState is WRITING only while a writer is
                // open, because handleEos resets it to NONE.
                if (fileState == FileState.WRITING)
                {
                    logWriter.println(END_WRITE);
                    fileState = FileState.NONE;
                }
            }
        }
    }

    @Override
    public void launchesAdded(ILaunch[] launches)
    {
    }

    @Override
    public void launchesChanged(ILaunch[] launches)
    {
    }

    /**
     * Close the debug protocol file when its launch has been terminated. Note
     * that this may be called more than once, for other launches.
     */
    @Override
    public void launchesRemoved(ILaunch[] launches)
    {
        // Launches are matched by identity, and removals of other launches are ignored.
        for (ILaunch l : launches)
        {
            if (l == launch)
            {
                // This launch's process is closing, so done with logging:
                handleEos();
                break;
            }
        }
    }
}
