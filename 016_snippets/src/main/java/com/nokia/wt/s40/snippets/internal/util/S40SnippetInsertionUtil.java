/*
 * Copies snippet resource files into the project of the file open in the active text editor and,
 * for CSS and JS resources, adds link or script tags to that document's HTML head. Resources come
 * from two sources: children of extension elements, cached lazily in a static map keyed by snippet
 * ID on the first updateResources call, and the resources of user-created snippets, read from a
 * per-item folder under the configuration directory. Both paths find the target file and document
 * through the active workbench page and borrow a read DOM model that is released in a finally
 * block. Both refresh the project when anything was copied or already present.
 */
package com.nokia.wt.s40.snippets.internal.util;

import com.nokia.sdt.utils.FileUtils;
import com.nokia.wrt.s40.Activator;
import com.nokia.wrt.s40.packager.HTMLTagInjectionUtil;
import com.nokia.wt.s40.snippets.core.ISnippetResource;
import com.nokia.wt.s40.snippets.internal.palette.S40SnippetPaletteItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.common.snippets.core.ISnippetCategory;
import org.eclipse.wst.common.snippets.core.ISnippetItem;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteItem;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.osgi.framework.Bundle;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This Class provides a utility to insert snippet resources into project
 *
 */
@SuppressWarnings("restriction")
public class S40SnippetInsertionUtil {
	
	/*Extension point ID and its associated information */
    private static final String SNIPPET_RESOURCE_EXTENSIONPOINT_ID = "com.nokia.wrt.addon.snippetResources"; //$NON-NLS-1$
    /**
     * Attribute on each top-level extension element whose value keys the map; that element's
     * children become the snippet's resource list.
     */
    private static final String SNIPPET_ID = "snippetID"; //$NON-NLS-1$
    
    /**
     * Values of the contentType attribute that produce a head tag; any other value still gets its
     * file copied but gets no tag.
     */
    private static final String CONTENTTYPE_CSS = "css"; //$NON-NLS-1$
    private static final String CONTENTTYPE_JS = "js"; //$NON-NLS-1$
    
    /**
     * Matched case-insensitively against the content type Eclipse finds for a user snippet
     * resource name, to decide whether to inject a tag.
     */
    public static final String CONTENTTYPE_ID_JS = "org.eclipse.wst.jsdt.core.jsSource";
    public static final String CONTENTTYPE_ID_CSS = "org.eclipse.wst.css.core.csssource";
    public static final String CONTENTTYPE_ID_IMAGE = "com.nokia.wrt.imageFile";
    
    public static final String JSP_CATEGORY = "org.eclipse.jst.jsp.ui.category0";
    public static final String JSP_CONTENT_TYPE = "org.eclipse.jst.jsp.core.jspsource";
    
    /*Map from snippet ID to its resource configuration elements*/
    private static Map<String, List<IConfigurationElement>> snippetResMap = null;
    
	/**
	 * The entry point into the class
	 * It copies all associated resouces for a snippet into the active project.
	 * @param item
	 */
	public static void updateResources(SnippetPaletteItem item){
		
		// The map is built once, so extensions contributed after the first call are not seen.
		if(snippetResMap == null){
			 initSnippetConfig();
		}
		IDOMModel domModel = null;
		String snippetID = item.getId();
		try{
			// Only snippets declared through the extension point take this branch; user snippets
			// are handled below whether or not this branch ran.
			if(snippetResMap.containsKey(snippetID)){
				IFile targetFile = getTargetFile();
				// Non-HTML targets get nothing from the extension path, neither copied files nor
				// tags.
				if(targetFile != null && isHTMLContent(targetFile)){
					IProject project = targetFile.getProject();
					if(project != null){
						domModel = getDOMModel();
						if(domModel != null){
							IDOMDocument xmlDocument = domModel.getDocument();
							boolean isProjectUpdated = false;
							
							List<IConfigurationElement> resourceElements = snippetResMap.get(snippetID);
							// Each resource path is relative to its contributing bundle and is
							// reused unchanged as the project-relative destination, e.g.
							// "css/x.css" from the bundle becomes project/css/x.css.
							for(IConfigurationElement resourceElement : resourceElements){
								String contentType = resourceElement.getAttribute("contentType");
								String resourceName = resourceElement.getAttribute("resource");
								try {
									Bundle plugin = Platform.getBundle(resourceElement.getNamespaceIdentifier());
									File resourceFile = FileUtils.pluginRelativeFile(plugin, resourceName);
									// True also when the file already existed, so inserting the
									// snippet again still ensures its tag, and nodeExists keeps
									// the tag from being duplicated.
									if(addResourceToProject(project, resourceFile, resourceName)){
										if(CONTENTTYPE_CSS.equals(contentType) ||
												CONTENTTYPE_JS.equals(contentType)){
											addResourceNodeToDoc(targetFile, xmlDocument, contentType, resourceName);
										}
										isProjectUpdated = true;
									}
								} catch (IOException e) {
									Activator.log(e);
								} catch (CoreException e){
									Activator.log(e);
								}
							}
							// Refreshes the whole project tree once, after the loop, only if some
							// resource was copied or already present.
							if(isProjectUpdated){
								project.refreshLocal(IResource.DEPTH_INFINITE, null);
							}
						}
					}
				}
			}
			
			/*Copy resources for user created snippets */
			if(item instanceof S40SnippetPaletteItem){
				S40SnippetPaletteItem s40Item = (S40SnippetPaletteItem)item;
				// Runs even when the snippet ID is not in the map or the target is not HTML.
				updateResourcesForUserSnippets(s40Item);
			}
		}catch(CoreException e){
			Activator.log(e);
		}finally{
			// Every getModelForRead in getDOMModel must be paired with this release, including
			// when an exception escapes.
			if(domModel != null){
				domModel.releaseFromRead();
			}
		}
	}
	
	/**
	 * This entry point reads the extension point and registers all the configuration elements
	 *
	 */
	private static void initSnippetConfig(){
		// Assigned before reading the registry, so a missing registry or extension point leaves an
		// empty map and initialization is not retried.
		snippetResMap = new HashMap<String, List<IConfigurationElement>>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if(registry != null){
			IExtensionPoint extensionPoint = registry.getExtensionPoint(SNIPPET_RESOURCE_EXTENSIONPOINT_ID);
			if (extensionPoint != null) {
				for (IExtension extension : extensionPoint.getExtensions()) {
					for (IConfigurationElement element : extension.getConfigurationElements()) {
						String snippetResourceId = element.getAttribute(SNIPPET_ID);
						List<IConfigurationElement> configElements = null;
						// Several extensions may declare the same snippet ID; their children are
						// appended to one shared list.
						if(snippetResMap.containsKey(snippetResourceId)){
							configElements = snippetResMap.get(snippetResourceId);
						}
						else{
							configElements = new ArrayList<IConfigurationElement>();
						}
						for(IConfigurationElement resourceElement : element.getChildren()){
							configElements.add(resourceElement);
						}
						// IDs without child resources are never stored, so containsKey stays false
						// for them and updateResources skips them.
						if(configElements.size() > 0){
							snippetResMap.put(snippetResourceId, configElements);
						}
						
					}
				}
			}
		}
	}
	
	/**
	 * It copies resources to the active project 
	 * @param project
	 * @param resourceFile
	 * @param resourceName
	 * @return
	 */
	private static boolean addResourceToProject(IProject project, File resourceFile, String resourceName){
		// Returns true when the file was copied or already existed; an existing file is never
		// overwritten. A missing source file or a workspace failure is logged and yields false.
		boolean resAdded = false;
		IFile destFile = project.getFile(resourceName);
		if(!destFile.exists()){
			InputStream is = null;
			try {
				// Missing parent folders are created first because IFile.create needs an existing
				// parent.
				prepareContentFolder(project.getFile(resourceName).getParent());
				is = new FileInputStream(resourceFile);
				destFile.create(is, true, null);
				resAdded = true;
			} catch (FileNotFoundException e) {
				Activator.log(e);
			} catch (CoreException e) {
				Activator.log(e);
			}finally{
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						Activator.log(e);
					}
				}
			}
		}else{
			resAdded = true;
		}
		return resAdded;
	}


	/**
	 * For each user snippet resource, copies the file from the item's config folder to
	 * "s40-theme/<type>/<name>". A head tag is injected only when the target is HTML and Eclipse
	 * maps the name to the JS or CSS content type. The DOM model is fetched at the first resource
	 * that needs it and reused.
	 */
	private static void updateResourcesForUserSnippets(S40SnippetPaletteItem item) {
		IDOMModel domModel = null;
		IFile targetFile = getTargetFile();
		if(targetFile == null){
			return;		
		}
		boolean isProjectUpdated = false;
		IProject project = null;
		try {
			project = targetFile.getProject();
			if(project == null){
				return;
			}
			 ISnippetResource[] resources = item.getResources();
			for(int i=0;i<resources.length; i++){
				try {
					String resName = resources[i].getResName();
					File srcFile = getResFromConfigLocation(item,resName);
					// Resources missing from the config folder are skipped without logging.
					if(srcFile != null){
						try {
							// Example: type "css" and name "a.css" give "s40-theme/css/a.css".
							String destPath = "s40-theme/"+resources[i].getType()+"/"+resName;
							if(addResourceToProjectForUserSnippets(project, srcFile, destPath)){
								if(isHTMLContent(targetFile)){
									IContentType resContentType = getContentType(resName);
									String contentTypeId = resContentType == null ? null : resContentType.getId();
									if(CONTENTTYPE_ID_JS.equalsIgnoreCase(contentTypeId) ||
	                        		   CONTENTTYPE_ID_CSS.equalsIgnoreCase(contentTypeId)){
										if(domModel == null){
											domModel = getDOMModel();
										}
										if(domModel == null){
											// Without a DOM model the loop moves on, which also
											// leaves isProjectUpdated unchanged for this resource.
											continue;
										}
										IDOMDocument xmlDocument = domModel.getDocument();
										// Passes the resource type as the content type, so a tag
										// is written only when that type is exactly "css" or "js";
										// the path written is destPath made relative to the target
										// file.
										addResourceNodeToDoc(targetFile, xmlDocument, resources[i].getType(), destPath);
									}
								}
								isProjectUpdated = true;
							}
						} catch (CoreException e){
							Activator.log(e);
						}
					}
				}  catch (UnsupportedEncodingException e) {
					Activator.log(e);
				} catch (IOException e) {
					Activator.log(e);
				}
			}			
		}finally{
			if(domModel != null){
				domModel.releaseFromRead();
			}
		}
		// Refresh happens after the model is released and outside its try, with its own failure
		// logged.
		if(isProjectUpdated){
			try {
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException e) {
				Activator.log(e);
			}
		}
	}

	/**
	 * Unlike the extension path, an existing file prompts the user. Declining returns false, so no
	 * tag is added. Accepting deletes the file and recreates it from the source. Failures are
	 * logged and yield false.
	 */
	private static boolean addResourceToProjectForUserSnippets(IProject project, File sourceFile, String destPath) {
		boolean resAdded = false;
		IFile destFile = project.getFile(destPath);
		InputStream is = null;
		try {
			if(destFile.exists()){
				// A modal SWT dialog on the active shell, so this must run on the UI thread.
				if(MessageDialog.openQuestion(PlatformUI.getWorkbench().getDisplay().getActiveShell(), 
						"Series 40 Snippet insertion", destPath + " already exists in the project." + "Do you want to replace it?")){
					try {
						destFile.delete(true, null);
					} catch (CoreException e) {
						Activator.log(e);
					}
				}else{
					return resAdded;
				}
			}
			prepareContentFolder(project.getFile(destPath).getParent());
			is = new FileInputStream(sourceFile);
			destFile.create(is, true, null);
			resAdded = true;
		} catch (CoreException e) {
			Activator.log(e);
		} catch (FileNotFoundException e) {
			Activator.log(e);
		}
		return resAdded;
	}

	private static File getResFromConfigLocation(ISnippetItem snippetItem,String resourceName){
		File srcFile = null;
		// Source layout is <config dir>/com.nokia.wrt.s40/<category id>/<item id>/<resource name>;
		// null when that file is absent.
		String sourceFile = getSnippetItemConfigLocation(snippetItem)+File.separator+resourceName;
		srcFile = new File(sourceFile);
		if(srcFile.exists()){
			return srcFile;
		}
		return null;
	}
	/**
	 * It creates the parent folder inside active project
	 * @param iResource
	 * @throws CoreException
	 */
	private static void prepareContentFolder(IContainer iResource) throws CoreException {		
        // Recurses up to the first existing ancestor, then creates each missing folder on the way
        // back down; e.g. for a/b/c.css with only the project present, it creates a, then a/b.
        if (!iResource.exists()) {
            IFolder folder = (IFolder)iResource;
            prepareContentFolder(folder.getParent());
            folder.create(true, true, null);
        }
    }
	
	
	/**
	 * Injects the resource and its associated type into the DOCUMENT <head> node.
	 * @param iFile
	 * @param xmlDocument
	 * @param contentType
	 * @param resourceName
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws CoreException 
	 */
	private static void addResourceNodeToDoc(IFile iFile, IDOMDocument xmlDocument, String contentType, String resourceName) 
				throws UnsupportedEncodingException, IOException, CoreException{	
		// The resource tag is inserted only when a head element exists or could be created.
		if(insertHeadNode(xmlDocument)){
			insertResourceNode(iFile, xmlDocument, contentType, resourceName);
		}
	}
	
	/**
	 * True if a HEAD element exists. Otherwise a head is created under the HTML element only when
	 * exactly one exists. Zero or several HTML elements give false, and nothing is inserted.
	 */
	private static boolean insertHeadNode(IDOMDocument xmlDocument){
		NodeList nodeList = xmlDocument.getElementsByTagName("HEAD"); //$NON-NLS-1$
		if(nodeList != null && nodeList.getLength() > 0){
			return true;
		}
		nodeList = xmlDocument.getElementsByTagName("HTML"); //$NON-NLS-1$
		if(nodeList != null && nodeList.getLength() == 1){
			Node htmlNode = nodeList.item(0);
			Element head = xmlDocument.createElement("head"); //$NON-NLS-1$
			HTMLTagInjectionUtil.insertNode(head, htmlNode, xmlDocument, true);
			return true;
		}
		return false;
	}
	
	private static void insertResourceNode(IFile iFile, IDOMDocument xmlDocument, String contentType, String resourceName){
		NodeList nodeList = xmlDocument.getElementsByTagName("HEAD"); //$NON-NLS-1$
		Node headNode = nodeList.item(0);
		// Rewrites the project-relative path so it resolves from the edited file's folder; the
		// duplicate check compares this rewritten form.
		resourceName = getRelativeResPath(iFile, resourceName);
		if(CONTENTTYPE_CSS.equals(contentType)){
			// Looks only among direct children of head, for an exact attribute value match.
			if(!nodeExists(headNode, "link", "href", resourceName)){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Node resourceNode = getResourceNode(xmlDocument, contentType, resourceName);
				HTMLTagInjectionUtil.insertNode(resourceNode, headNode, xmlDocument, false);
			}
		}
		else if(CONTENTTYPE_JS.equals(contentType)){
			if(!nodeExists(headNode, "script", "src", resourceName)){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Node resourceNode = getResourceNode(xmlDocument, contentType, resourceName);
				HTMLTagInjectionUtil.insertNode(resourceNode, headNode, xmlDocument, false);
			}
		}
	}
		
	/**
	 * Returns null for any content type other than "css" or "js"; insertResourceNode calls it only
	 * for those two.
	 */
	private static Node getResourceNode(IDOMDocument xmlDocument, final String contentType, String resourceName){
		Element element = null;
		xmlDocument.getNamespaceURI();
		if(CONTENTTYPE_CSS.equals(contentType)){
			element = xmlDocument.createElement("link"); //$NON-NLS-1$
			element.setAttribute("rel", "stylesheet");
			element.setAttribute("type", "text/css");
			element.setAttribute("href", resourceName); //$NON-NLS-1$		
		}
		else if(CONTENTTYPE_JS.equals(contentType)){
			element = xmlDocument.createElement("script"); //$NON-NLS-1$
			element.setAttribute("type", "text/javascript");
			element.setAttribute("src", resourceName); //$NON-NLS-1$		
		}
		return element;
	}
	
	private static String getRelativeResPath(IFile iFile, String resPath){
		String appendStr = "../"; //$NON-NLS-1$
		IPath path = iFile.getProjectRelativePath();
		int segmentCount = path.segmentCount();
		// Adds one "../" per folder above the file; e.g. "pages/index.html" has 2 segments, so
		// "css/a.css" becomes "../css/a.css". A file at the project root keeps the path unchanged.
		for(int i=0;i<(segmentCount-1);i++){
			resPath = appendStr + resPath;
		}
		return resPath;
	}
	
	/**
	 * Null when no text editor is active or its input is not a workspace file.
	 */
	private static IFile getTargetFile(){
		ITextEditor textEditor = getTextEditor();
		if (textEditor != null) {
			IEditorInput editorInput = textEditor.getEditorInput();
			if(editorInput instanceof IFileEditorInput){
				IFileEditorInput fileEditorInput = (IFileEditorInput)editorInput;
				return fileEditorInput.getFile();
			}
		}
		return null;
	}
	
	/**
	 * This returns the active textEditor
	 * @return
	 */
	private static ITextEditor getTextEditor(){
		// Tries a direct cast, then the adapter, then a public no-argument getTextEditor method
		// found by reflection for multi-page editors. The reflective result is accepted only if it
		// is a text editor distinct from the outer part.
		ITextEditor textEditor = null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}
		IWorkbenchPage activePage = window.getActivePage();
		// getActiveEditor returns null when no editor is open, which leads to a null result.
		IEditorPart editorPart = activePage.getActiveEditor();
		if (editorPart != null) {
			if (editorPart instanceof ITextEditor) {
				textEditor = (ITextEditor) editorPart;
			}
			if (textEditor == null) {
				textEditor = editorPart.getAdapter(ITextEditor.class);
			}
			if (textEditor == null ) {
				// check for multi-page scenarios
				Method getTextEditor = null;
				try {
					// A missing method is ignored, as are access and invocation failures below,
					// leaving the result null.
					getTextEditor = editorPart.getClass().getMethod("getTextEditor"); //$NON-NLS-1$
				} catch (NoSuchMethodException e) {
				}
				Object editor = null;
				if (getTextEditor != null) {
					try {
						editor = getTextEditor.invoke(editorPart);
					} catch (IllegalAccessException e) {
						/* ignore */
					} catch (InvocationTargetException e) {
						/* ignore */
					}
					if ((editor instanceof IEditorPart) && editor != editorPart) {
						if (editor instanceof ITextEditor) {
							textEditor = (ITextEditor) editor;
						}
					}
				}
			}
		}
		return textEditor;			
	}
	
	private static boolean nodeExists(Node headNode, String elementName,String attrName,String attrVal){
		// Compares element and attribute names exactly, case included.
		NodeList childNodes = headNode.getChildNodes();
		for(int i=0;i<childNodes.getLength(); i++){
			Node childNode = childNodes.item(i);
			if(elementName.equals(childNode.getNodeName())){
				NamedNodeMap attrMap = childNode.getAttributes();
				for(int j=0; j<attrMap.getLength(); j++){
					Node node = attrMap.item(j);
					if(attrName.equals(node.getNodeName()) && 
							attrVal.equals(node.getNodeValue())){
						return true;						
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns a read model that the caller must release with releaseFromRead. It returns null when
	 * the editor document is not a structured document or its model is not a DOM model.
	 */
	private static IDOMModel getDOMModel(){
		IDOMModel domModel = null;
		IDocument document = getHTMLDocument();
		IModelManager modelManager = StructuredModelManager.getModelManager();	
		IStructuredModel model = null;
		if(document instanceof IStructuredDocument){
			model = modelManager.getModelForRead((IStructuredDocument) document);
		}
		if(model != null && model instanceof IDOMModel){
			domModel = (IDOMModel)model;
		}
		return domModel;
	}

	private static IDocument getHTMLDocument(){
		ITextEditor textEditor = getTextEditor();
		IDocument htmlDocument = null;
		// Read-only editors yield no document, so no tags are written into them.
		if (textEditor != null && textEditor.isEditable()) {
			IDocumentProvider documentProvider = textEditor.getDocumentProvider();
			if (documentProvider != null) {
				htmlDocument = documentProvider.getDocument(textEditor.getEditorInput());
			}
		}
		return htmlDocument;
	}
	
	private static boolean isHTMLContent(IFile iFile) throws CoreException{
		boolean htmlContent = false;
		// The file is treated as HTML by content type display name, not by ID.
		IContentDescription contDesc = iFile.getContentDescription();
		if (contDesc != null)
		{
			IContentType contentType = contDesc.getContentType();
			if (contentType != null && "HTML".equals(contentType.getName())) { //$NON-NLS-1$
				htmlContent = true;
			}
		}
		return htmlContent;
	}
	
	/**
	 * Lookup is by file name only; returns null when no content type is registered for it.
	 */
	public static IContentType getContentType(String fileName) {
        IContentTypeManager contentTypeManager = Platform.getContentTypeManager();
        return contentTypeManager.findContentTypeFor(fileName);
    }
	
		
	/**
	 * Category folder: <configuration dir>/com.nokia.wrt.s40/<category id>.
	 */
	public static String getSnippetCategoryConfigLocation(ISnippetCategory snippetCategory){
		return FileUtils.getConfigurationDirectory().getAbsolutePath() + File.separator + "com.nokia.wrt.s40"+
									File.separator+snippetCategory.getId();
		
	}
	
	/**
	 * Item folder, one level below its category folder: .../com.nokia.wrt.s40/<category id>/<item
	 * id>.
	 */
	public static String getSnippetItemConfigLocation(ISnippetItem snippetItem){
		return FileUtils.getConfigurationDirectory().getAbsolutePath() + 
				File.separator + "com.nokia.wrt.s40" + File.separator + snippetItem.getCategory().getId() + File.separator + snippetItem.getId();
	}	
	
	/**
	 * Root folder under which category and item folders are placed.
	 */
	public static String getSnippetConfigLocation(){
		return FileUtils.getConfigurationDirectory().getAbsolutePath() + 
				File.separator + "com.nokia.wrt.s40";
		
	}	
	
}
