// Stand-in for WTP SSE's model manager: one shared model per document, made by the model handler registered
// for the document's content type, kept while read or edit references are held.
package org.eclipse.wst.sse.core.internal.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class ModelManagerImpl implements IModelManager {

	private static final String XML_CONTENT_TYPE = "org.eclipse.core.runtime.xml"; //$NON-NLS-1$
	private static ModelManagerImpl instance;

	private final Map<IDocument, AbstractStructuredModel> models = new IdentityHashMap<IDocument, AbstractStructuredModel>();
	private Map<String, Object> handlers;

	public static synchronized ModelManagerImpl getInstance() {
		if (instance == null) {
			instance = new ModelManagerImpl();
		}
		return instance;
	}

	public synchronized IStructuredModel getModelForRead(IStructuredDocument document) {
		return acquire(document, null);
	}

	public synchronized IStructuredModel getModelForEdit(IFile file) throws IOException, CoreException {
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		IPath path = file.getFullPath();
		manager.connect(path, LocationKind.IFILE, null);
		IDocument document = manager.getTextFileBuffer(path, LocationKind.IFILE).getDocument();
		IStructuredModel model = document instanceof IStructuredDocument ? acquire((IStructuredDocument) document, file)
				: null;
		if (model instanceof AbstractStructuredModel) {
			((AbstractStructuredModel) model).connectedFiles.add(path);
		} else {
			manager.disconnect(path, LocationKind.IFILE, null);
		}
		return model;
	}

	private IStructuredModel acquire(IStructuredDocument document, IFile file) {
		AbstractStructuredModel shared = models.get(document);
		if (shared == null) {
			IStructuredModel model = create(document, file);
			if (!(model instanceof AbstractStructuredModel)) {
				return model;
			}
			shared = (AbstractStructuredModel) model;
			models.put(document, shared);
		}
		shared.references++;
		return shared;
	}

	synchronized void release(AbstractStructuredModel model) {
		// Read and edit references share one count in this stub, so releaseFromRead and
		// releaseFromEdit lower it the same way; WTP's own model manager keeps separate counts for
		// read and edit references.
		if (models.get(model.getStructuredDocument()) != model || --model.references > 0) {
			return;
		}
		models.remove(model.getStructuredDocument());
		model.dispose();
		for (IPath path : model.connectedFiles) {
			try {
				FileBuffers.getTextFileBufferManager().disconnect(path, LocationKind.IFILE, null);
			} catch (CoreException e) {
				log(e);
			}
		}
		model.connectedFiles.clear();
	}

	private IStructuredModel create(IStructuredDocument document, IFile file) {
		ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(document);
		IContentType type = null;
		String baseLocation = null;
		if (buffer != null) {
			try {
				type = buffer.getContentType();
			} catch (CoreException e) {
				log(e);
			}
			if (file == null) {
				file = FileBuffers.getWorkspaceFileAtLocation(buffer.getLocation());
			}
			baseLocation = buffer.getLocation().toString();
		}
		if (file != null) {
			baseLocation = file.getFullPath().toString();
			if (type == null) {
				type = Platform.getContentTypeManager().findContentTypeFor(file.getName());
			}
		}
		IModelHandler handler = null;
		for (IContentType t = type; t != null && handler == null; t = t.getBaseType()) {
			handler = getHandler(t.getId());
		}
		if (handler == null && type == null && document.get().trim().startsWith("<")) { //$NON-NLS-1$
			handler = getHandler(XML_CONTENT_TYPE);
		}
		return handler == null ? null : handler.createModel(document, baseLocation, file);
	}

	private IModelHandler getHandler(String contentTypeId) {
		if (handlers == null) {
			handlers = new HashMap<String, Object>();
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("org.eclipse.wst.sse.core.modelHandler")) { //$NON-NLS-1$
				handlers.put(element.getAttribute("associatedContentTypeId"), element); //$NON-NLS-1$
			}
		}
		Object handler = handlers.get(contentTypeId);
		if (handler instanceof IConfigurationElement) {
			try {
				handler = ((IConfigurationElement) handler).createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				log(e);
				handler = null;
			}
			handlers.put(contentTypeId, handler);
		}
		return (IModelHandler) handler;
	}

	private static void log(CoreException e) {
		ILog.of(ModelManagerImpl.class).log(e.getStatus());
	}
}
