/*
 * Read-only EFS store tree whose content comes from the entries of an OSGi bundle. Subclasses
 * supply the bundle path to list, whether the node is a directory, and how each entry becomes a
 * child. This base lists the direct entries under that path once, keys them by child name and
 * caches the map, and every child query reads that map. Parents are fixed at construction, so
 * upward navigation follows the chain the creators built.
 */
package com.nokia.wrt.samples.internal.model;

import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Bundle;

public abstract class BundleFileStore extends FileStore {

    private final Bundle bundle;
    /**
     * Filled on first use by getChildrenMap and never refreshed; it is a sorted map, so names and
     * stores come out in name order.
     */
    private Map<String, IFileStore> children;
    private final IFileStore parent;

    public BundleFileStore(Bundle bundle, IFileStore parent) {
        this.bundle = bundle;
        this.parent = parent;
    }

    @Override
    public final String[] childNames(int options, IProgressMonitor monitor)
            throws CoreException {
        Set<String> names = getChildrenMap().keySet();
        return names.toArray(new String[names.size()]);
    }

    @Override
    public final IFileStore[] childStores(int options, IProgressMonitor monitor)
            throws CoreException {
        Collection<IFileStore> values = getChildrenMap().values();
        return values.toArray(new IFileStore[values.size()]);
    }

    protected abstract IFileStore createChild(Bundle bundle, URL url);

    /**
     * Reports every node as existing and ignores options; directories also get the executable
     * attribute. A null monitor is accepted.
     */
    @Override
    public final IFileInfo fetchInfo(int options, IProgressMonitor monitor)
            throws CoreException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask("Fetching information for category", 1);
        FileInfo info = new FileInfo(getName());
        if (isDirectory()) {
            info.setDirectory(true);
            info.setAttribute(EFS.ATTRIBUTE_EXECUTABLE, true);
        }
        info.setExists(true);
        monitor.worked(1);
        monitor.done();
        return info;
    }

    protected Map<String, IFileStore> findStores(String root) {
        Map<String, IFileStore> projects = new TreeMap<String, IFileStore>();
        // Non-recursive listing with no name pattern returns only the direct entries under root. A
        // null result means there are none and gives an empty map. When two entries share a child
        // name, the later one is kept.
        @SuppressWarnings("unchecked")
        Enumeration<URL> entries = bundle.findEntries(root, (String) null,
                false);
        if (entries != null) {
            while (entries.hasMoreElements()) {
                URL url = entries.nextElement();
                IFileStore bundleProject = createChild(bundle, url);
                projects.put(bundleProject.getName(), bundleProject);
            }
        }
        return projects;
    }

    protected Map<String, IFileStore> gatherChildren() {
        String root = getPath();
        if (root != null) {
            return findStores(root);
        } else {
            // A null path means the node has no listing of its own, so it reports no children.
            return Collections.emptyMap();
        }
    }

    @Override
    public final IFileStore getChild(String name) {
        return getChildrenMap().get(name);
    }

    /**
     * Synchronized so that concurrent first calls build the map only once.
     */
    protected final synchronized Map<String, IFileStore> getChildrenMap() {
        if (children == null) {
            children = gatherChildren();
        }
        return children;
    }

    protected abstract String getPath();

    @Override
    public final IFileStore getParent() {
        return parent;
    }

    protected abstract boolean isDirectory();

    @Override
    public final URI toURI() {
        return SamplesFileSystem.createURI(this);
    }

    protected final Bundle getBundle() {
        return bundle;
    }
}
