package com.nokia.wt.simulator.update.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers of the simulator update: the temporary directory, recursive delete and copy.
 */
public class FileUtil
{
    private FileUtil()
    {
    }

    /** The JVM's temporary directory (java.io.tmpdir). */
    public static File getTemporaryDirectory()
    {
        return new File( System.getProperty( "java.io.tmpdir" ) ); //$NON-NLS-1$
    }

    /**
     * Deletes dir with everything under it. A directory that does not exist counts as deleted.
     *
     * @return true when nothing is left at dir
     */
    public static boolean deleteDirectory( File dir )
    {
        File[] children = dir.listFiles();
        if ( children != null )
        {
            for ( File child : children )
            {
                // a symbolic link is removed, not followed
                if ( child.isDirectory() && !Files.isSymbolicLink( child.toPath() ) )
                {
                    deleteDirectory( child );
                }
                else
                {
                    child.delete();
                }
            }
        }
        return dir.delete() || !dir.exists();
    }

    public static void copyFile( File src, File dst )
        throws IOException
    {
        Files.copy( src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.COPY_ATTRIBUTES );
    }
}
