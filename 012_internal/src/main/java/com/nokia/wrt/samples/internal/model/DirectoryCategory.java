/*
 * A samples category that merges sample projects from several bundles under one label.
 * Configuration elements are collected through addElementToCategoryList. On first child access,
 * each element's "directory" attribute is listed in that element's contributing bundle, and every
 * entry becomes a BundleProject with this category as parent. The base class caches the merged
 * result, so all elements must be added before children are first read.
 */
package com.nokia.wrt.samples.internal.model;

import com.nokia.wrt.samples.internal.SamplesPlugin;
import com.nokia.wrt.samples.model.ISamplesCategory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public final class DirectoryCategory extends BundleFileStore implements
        ISamplesCategory {

    private Image image;
    private String groupLabel;
    private final List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();

    public DirectoryCategory(SamplesRoot root, String groupLabel) {
        // Has no bundle of its own; each element names its contributor bundle, which findStores
        // resolves.
        super(null, root);
        this.groupLabel = groupLabel;
    }

    public void addElementToCategoryList(IConfigurationElement element) {
        elements.add(element);
    }

    /**
     * Later elements override earlier ones on equal names. If the first lists Clock and Notes and
     * the second lists Clock and Weather, the map holds Notes, Weather and the second Clock,
     * sorted by name.
     */
    @Override
    protected Map<String, IFileStore> gatherChildren() {
        Map<String, IFileStore> projects = new TreeMap<String, IFileStore>();

        for (IConfigurationElement element : elements) {
            String root = getPath(element);
            if (root != null) {
                projects.putAll(findStores(element, root));
            }
        }
        return projects;
    }

    protected Map<String, IFileStore> findStores(IConfigurationElement element,
            String root) {
        Map<String, IFileStore> projects = new TreeMap<String, IFileStore>();
        Bundle bundle = Platform.getBundle(element.getContributor().getName());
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

    public Image getImage() {
        if (image == null) {
            image = prepareImage();
        }
        return image;
    }

    /**
     * Every category shows the same plugin icon; the created image is kept in the field and
     * reused.
     */
    private Image prepareImage() {
        return SamplesPlugin.imageDescriptorFromPlugin(SamplesPlugin.PLUGIN_ID,
                "icons/s40.png").createImage();
    }

    @Override
    protected String getPath() {
        // Returns null because listing goes per element through getPath(element) instead.
        return null;
    }

    protected String getPath(IConfigurationElement element) {
        return element.getAttribute("directory");
    }

    @Override
    public String getName() {
        return groupLabel;
    }

    @Override
    public InputStream openInputStream(int options, IProgressMonitor monitor)
            throws CoreException {
        // A category is a directory and has no stream content.
        throw new CoreException(new Status(IStatus.ERROR,
                SamplesPlugin.PLUGIN_ID, "This is samples category"));
    }

    @Override
    protected IFileStore createChild(Bundle bundle, URL url) {
        return new BundleProject(bundle, url, this);
    }

    @Override
    protected boolean isDirectory() {
        return true;
    }
}
