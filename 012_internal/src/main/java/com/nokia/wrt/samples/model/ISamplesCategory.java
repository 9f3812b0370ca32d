package com.nokia.wrt.samples.model;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.swt.graphics.Image;

/**
 * A named group of sample projects; its children are ISampleProject stores.
 */
public interface ISamplesCategory extends IFileStore {

    Image getImage();
}
