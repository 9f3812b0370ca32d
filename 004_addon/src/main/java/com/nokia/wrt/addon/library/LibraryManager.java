package com.nokia.wrt.addon.library;

import com.nokia.wrt.addon.Activator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The add-on libraries contributed through com.nokia.wrt.addon.libraries:
 * <pre>
 * &lt;library name="Shown name" directory="folder of the library in the bundle" version="1.0" icon="icons/x.png"&gt;
 *    &lt;jsdtContainer id="JavaScript include path container the library needs"/&gt;
 * &lt;/library&gt;
 * </pre>
 * A library is copied to lib/&lt;last segment of directory&gt;/ of a project. Without a version the
 * contributing bundle's version is used.
 */
public class LibraryManager {
    private static final String EXTENSION_POINT = "com.nokia.wrt.addon.libraries"; //$NON-NLS-1$

    private static LibraryManager instance;

    private LibraryManager() {
    }

    public static synchronized LibraryManager getLibraryManager() {
        if (instance == null) {
            instance = new LibraryManager();
        }
        return instance;
    }

    /**
     * Read from the registry on each call. A contribution whose directory is not in its bundle is
     * logged and left out.
     */
    public LibraryInfo[] getExtendedLibraries() {
        List<LibraryInfo> libraries = new ArrayList<LibraryInfo>();
        for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
            try {
                Bundle bundle = Platform.getBundle(element.getNamespaceIdentifier());
                String directory = element.getAttribute("directory"); //$NON-NLS-1$
                URL url = directory == null ? null : FileLocator.find(bundle, new Path(directory), null);
                if (url == null) {
                    throw new IOException("No library directory " + directory + " in " + bundle.getSymbolicName()); //$NON-NLS-1$ //$NON-NLS-2$
                }
                LibraryInfo info = new LibraryInfo();
                info.setPluginId(bundle.getSymbolicName());
                info.setDirectory(new Path(directory).lastSegment());
                info.setURL(url);
                String name = element.getAttribute("name"); //$NON-NLS-1$
                info.setName(name != null ? name : info.getDirectory());
                String version = element.getAttribute("version"); //$NON-NLS-1$
                info.setVersion(version != null ? version : bundle.getVersion().toString());
                String icon = element.getAttribute("icon"); //$NON-NLS-1$
                URL iconUrl = icon == null ? null : FileLocator.find(bundle, new Path(icon), null);
                if (iconUrl != null) {
                    info.setIconFile(new File(FileLocator.toFileURL(iconUrl).getPath()).getAbsolutePath());
                }
                List<String> containers = new ArrayList<String>();
                for (IConfigurationElement container : element.getChildren("jsdtContainer")) { //$NON-NLS-1$
                    String id = container.getAttribute("id"); //$NON-NLS-1$
                    if (id != null && id.trim().length() > 0) {
                        containers.add(id.trim());
                    }
                }
                info.setJSDTContainerIds(containers.toArray(new String[containers.size()]));
                libraries.add(info);
            } catch (IOException e) {
                Activator.log(e);
            } catch (InvalidRegistryObjectException e) {
                Activator.log(e);
            }
        }
        return libraries.toArray(new LibraryInfo[libraries.size()]);
    }
}
