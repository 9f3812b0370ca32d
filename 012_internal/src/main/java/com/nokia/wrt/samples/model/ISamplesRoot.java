package com.nokia.wrt.samples.model;

import org.eclipse.core.filesystem.IFileStore;

/**
 * Top of the samples tree; its children are ISamplesCategory stores.
 */
public interface ISamplesRoot extends IFileStore {
}
