package com.nokia.wrt.samples.model;

import org.eclipse.core.filesystem.IFileStore;

/**
 * A sample application: a read-only directory store whose children are the sample's files.
 */
public interface ISampleProject extends IFileStore {
}
