// Stand-in for WTP Snippets' SnippetsPluginImageHelper: image descriptors of the snippets bundle's icons.
package org.eclipse.wst.common.snippets.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class SnippetsPluginImageHelper {

	private static SnippetsPluginImageHelper instance;

	private final Map<String, ImageDescriptor> descriptors = new HashMap<String, ImageDescriptor>();

	public static synchronized SnippetsPluginImageHelper getInstance() {
		if (instance == null)
			instance = new SnippetsPluginImageHelper();
		return instance;
	}

	/** The descriptor of a bundle-relative icon path; the missing-image descriptor when there is none. */
	public synchronized ImageDescriptor getImageDescriptor(String resource) {
		ImageDescriptor descriptor = descriptors.get(resource);
		if (descriptor == null) {
			Bundle bundle = FrameworkUtil.getBundle(SnippetsPluginImageHelper.class);
			descriptor = bundle == null || bundle.getEntry(resource) == null ? ImageDescriptor.getMissingImageDescriptor()
					: ImageDescriptor.createFromURL(bundle.getEntry(resource));
			descriptors.put(resource, descriptor);
		}
		return descriptor;
	}
}
