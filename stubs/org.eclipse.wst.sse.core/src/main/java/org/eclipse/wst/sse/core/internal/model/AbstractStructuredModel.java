// Stand-in for WTP SSE's base structured model: document, base location, adapter factories, dirty state,
// saving, and the read/edit references that the model manager counts.
package org.eclipse.wst.sse.core.internal.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.wst.sse.core.internal.provisional.FactoryRegistry;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public abstract class AbstractStructuredModel implements IStructuredModel {

	private final IStructuredDocument document;
	private final String baseLocation;
	private final IFile file;
	private final FactoryRegistry factoryRegistry = new FactoryRegistry();
	private boolean dirty;
	private final IDocumentListener dirtyListener = new IDocumentListener() {
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			dirty = true;
		}
	};
	/** Read and edit references handed out; kept by ModelManagerImpl. */
	int references;
	/** The workspace files whose buffers the manager connected for this model. */
	final List<IPath> connectedFiles = new ArrayList<IPath>();

	protected AbstractStructuredModel(IStructuredDocument document, String baseLocation, IFile file) {
		this.document = document;
		this.baseLocation = baseLocation;
		this.file = file;
		document.addDocumentListener(dirtyListener);
	}

	public IStructuredDocument getStructuredDocument() {
		return document;
	}

	public String getBaseLocation() {
		return baseLocation;
	}

	/** The workspace file of the model, or null. */
	public IFile getFile() {
		return file;
	}

	public FactoryRegistry getFactoryRegistry() {
		return factoryRegistry;
	}

	private ITextFileBuffer getBuffer() {
		return FileBuffers.getTextFileBufferManager().getTextFileBuffer(document);
	}

	/** A document held by a file buffer is dirty as long as the buffer is. */
	public boolean isDirty() {
		ITextFileBuffer buffer = getBuffer();
		return buffer != null ? buffer.isDirty() : dirty;
	}

	public void save() throws UnsupportedEncodingException, IOException, CoreException {
		ITextFileBuffer buffer = getBuffer();
		if (buffer != null) {
			buffer.commit(null, true);
		} else if (file != null) {
			byte[] bytes = document.get().getBytes(file.getCharset());
			if (file.exists()) {
				file.setContents(new ByteArrayInputStream(bytes), true, true, null);
			} else {
				file.create(new ByteArrayInputStream(bytes), true, null);
			}
		} else {
			throw new IOException("No file to save " + baseLocation + " to"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		dirty = false;
	}

	public void releaseFromRead() {
		ModelManagerImpl.getInstance().release(this);
	}

	public void releaseFromEdit() {
		ModelManagerImpl.getInstance().release(this);
	}

	/** Called once the last reference is released. */
	protected void dispose() {
		document.removeDocumentListener(dirtyListener);
		factoryRegistry.release();
	}
}
