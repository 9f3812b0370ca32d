/*
 * Creates one shared instance that registers the two library icons from the plug-in's icons folder
 * in the activator's image registry, keyed by file name, and returns their descriptors by that
 * key.
 */
package com.nokia.wrt.jsdt;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;

@SuppressWarnings("restriction")
public final class Images {

	/**
	 * Built when the class loads, so the activator's default instance must already exist the first
	 * time Images is used.
	 */
	public static final Images IMAGES = new Images();
	
	private static final String WRT_LIBRARY = "wrt.png"; //$NON-NLS-1$
	private static final String WRT2X_LIBRARY = "wrt2x.png"; //$NON-NLS-1$

	private final ImageRegistry imageRegistry;
	
	private Images() {
		imageRegistry = Activator.getDefault().getImageRegistry();
		
		addImage(WRT2X_LIBRARY);
		addImage(WRT_LIBRARY);
	}
	
	private void addImage(String imageId) {
		ImageDescriptor imageDescriptor = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/"+imageId);
		imageRegistry.put(imageId, imageDescriptor);
	}
	
	public ImageDescriptor getWRTLibraryImageDescriptor() {
		return imageRegistry.getDescriptor(WRT_LIBRARY);
	}

	public ImageDescriptor getWRT2xLibraryImageDescriptor() {
		return imageRegistry.getDescriptor(WRT2X_LIBRARY);
	}

}
