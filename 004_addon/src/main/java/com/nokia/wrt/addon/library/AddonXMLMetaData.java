/*
 * Keeps a per-project XML record of the add-on libraries in the project: a root "feature" element
 * holding one "addon" element per library. Each addon is identified by its pluginId and directory
 * attributes and carries a name and a version. getXmlMetaDataForProject is the only way to get an
 * instance: it writes a header-only file if none exists, connects to the file through a file
 * buffer, takes the structured DOM model for read, lets the constructor add the root if it is
 * missing, and then syncs the record with the project's lib folder. The model stays held until the
 * caller calls releaseModel and then disconnectFromFile, which the wizard does on finish or
 * cancel. Changes are written back through saveModel.
 */
package com.nokia.wrt.addon.library;

import com.nokia.wrt.addon.Activator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class AddonXMLMetaData {
    /**
     * Held for read from getDOMModelforXML until releaseModel; every lookup and edit goes through
     * its DOM.
     */
    private IDOMModel model = null;
    private static final String UTF_8_CHARSET = "UTF-8";
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * Addon elements whose libraries the content check reported as modified during
     * refreshMetadata; LibLabelProvider reads this list to mark those libraries.
     */
    private List<Element> modifiedAddonElements = new ArrayList<>(0);

    public List<Element> getModifiedAddonElements() {
        return modifiedAddonElements;
    }

    private AddonXMLMetaData(IDOMModel model) {
        this.model = model;
        checkAndPrepareModel();
    }

    /**
     * A file with no "feature" element, such as the header-only one from createXMLFile, gets the
     * root element and is saved at once.
     */
    private void checkAndPrepareModel() {
        Document document = getDocument();
        final NodeList nodeList = document.getElementsByTagName("feature");
        if ((nodeList == null) || (nodeList.getLength() == 0)) {
            buildDOMTree(document);
            saveModel();
        }
    }

    private void saveModel() {
        try {
            // Only a dirty model is saved, so the file is not rewritten when nothing changed;
            // failures are logged and not passed on.
            if (this.model.isDirty()) {
                this.model.save();
            }
        } catch (UnsupportedEncodingException e) {
            Activator.log(e);
        } catch (IOException e) {
            Activator.log(e);
        } catch (CoreException e) {
            Activator.log(e);
        }
    }

    public void releaseModel() {
        // Pairs with the getModelForRead in getDOMModelforXML; callers follow it with
        // disconnectFromFile, the same release-then-disconnect order that getDOMModelforXML uses
        // on its own failure paths.
        this.model.releaseFromRead();
    }

    private void buildDOMTree(Document document) {
        Element rootElement = null;
        Text textNode = null;
        try {
            rootElement = document.createElement("feature");
            rootElement.setAttribute("name", "WT library add-ons");
            document.appendChild(rootElement);
            // A line break after the root's start tag puts each appended addon on its own line in
            // the saved file.
            textNode = document.createTextNode("\r\n");
            rootElement.appendChild(textNode);
        } catch (DOMException e) {
            // If a DOM call fails, the error is logged and the tree stays as far as it got.
            Activator.log(e);
        }
    }

    /**
     * A match needs both pluginId and directory to be equal; a missing attribute reads as an empty
     * string, so it never matches a non-empty argument.
     */
    public boolean checkifAlreadyExist(String pluginID, String dirName) {
        NodeList resultList = getDocument().getElementsByTagName("addon");
        for (int i = 0; i < resultList.getLength(); i++) {
            Element e = (Element) resultList.item(i);
            if (e.getAttribute("pluginId").equals(pluginID) && (e.getAttribute("directory").equals(dirName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same match as checkifAlreadyExist, but returns the first matching element, or null.
     */
    public Element getIfAlreadyExist(String pluginID, String dirName) {
        NodeList resultList = getDocument().getElementsByTagName("addon");
        for (int i = 0; i < resultList.getLength(); i++) {
            Element e = (Element) resultList.item(i);
            if (e.getAttribute("pluginId").equals(pluginID) && e.getAttribute("directory").equals(dirName)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Returns the version attribute of the first match: empty when that element has no version, or
     * null when nothing matches.
     */
    public String getVersionIfExists(String pluginID, String dirName) {
        NodeList resultList = getDocument().getElementsByTagName("addon");
        for (int i = 0; i < resultList.getLength(); i++) {
            Element e = (Element) resultList.item(i);
            if ((e.getAttribute("pluginId").equals(pluginID)) && (e.getAttribute("directory").equals(dirName))) {
                return e.getAttribute("version");
            }
        }
        return null;
    }

    /**
     * A null library counts as success with nothing done; false means there was no root element or
     * a DOM call failed.
     */
    public boolean updateAddonLibraryMetadata(LibraryInfo selectedLibInfo) {
        boolean success = true;
        if (selectedLibInfo != null) {
            Element rootElement = getRootElement();
            if (rootElement != null) {
                try {
                    String pluginID = selectedLibInfo.getPluginId();
                    String dirName = selectedLibInfo.getDirectory();
                    String version = selectedLibInfo.getVersion();
                    Element existing = null;
                    if ((existing = getIfAlreadyExist(pluginID, dirName)) != null) {
                        // Same pluginId and directory with a different version, e.g. stored "1.0"
                        // and offered "1.1", replaces the element in place and keeps its following
                        // line break; an equal version leaves the file untouched.
                        if (!existing.getAttribute("version").equals(version)) {
                            Element rootAddon = getDocument().createElement("addon");
                            rootAddon.setAttribute("name", selectedLibInfo.getName());
                            rootAddon.setAttribute("pluginId", pluginID);
                            rootAddon.setAttribute("directory", dirName);
                            rootAddon.setAttribute("version", version);
                            rootElement.replaceChild(rootAddon, existing);
                            saveModel();
                        }
                    } else {
                        // A new library goes at the end of the root, followed by its own line
                        // break, and is saved at once.
                        Element rootAddon = getDocument().createElement("addon");
                        rootAddon.setAttribute("name", selectedLibInfo.getName());
                        rootAddon.setAttribute("pluginId", pluginID);
                        rootAddon.setAttribute("directory", dirName);
                        rootAddon.setAttribute("version", version);
                        rootElement.appendChild(rootAddon);
                        Text textNode = getDocument().createTextNode("\r\n");
                        rootElement.appendChild(textNode);
                        saveModel();
                    }
                } catch (DOMException e) {
                    Activator.log(e);
                    success = false;
                }
            } else {
                success = false;
            }
        }
        return success;
    }

    private Element getRootElement() {
        NodeList resultList = getDocument().getElementsByTagName("feature");
        // The first "feature" element in document order, or null when there is none.
        return (Element) resultList.item(0);
    }

    public void refreshMetadata(final IProject project) {
        // The final save writes the removals, because updateAvailableLibraryinProject saves only
        // through updateAddonLibraryMetadata when it adds entries.
        updateAvailableLibraryinProject(project);
        saveModel();
    }

    private void updateAvailableLibraryinProject(IProject project) {
        // Without a lib folder in the project no library can be present, so every addon entry is
        // dropped.
        if (!LibraryUtils.getLibPath(project).exists()) {
            removeAllAddons();
            return;
        }
        LibraryInfo[] libInfos = LibraryManager.getLibraryManager().getExtendedLibraries();
        for (LibraryInfo libInfo : libInfos) {
            String[] libFiles = LibraryUtils.getLibraryFiles(libInfo);
            IFile file;
            String path;
            boolean hasLibrary = false;
            if (libFiles != null) {
                for (String libFile : libFiles) {
                    // A library counts as present when any one of its files exists under
                    // lib/<directory>/; e.g. directory "ui" with files {"a.js", "b.css"} and only
                    // b.css in the project still gives true.
                    path = "lib" + File.separator + libInfo.getDirectory() + File.separator + libFile;
                    file = project.getFile(new Path(path));
                    hasLibrary |= file.exists();
                }
            }
            // The lookup runs before any addition, so existing stays null for a library added in
            // this pass.
            Element existing = getIfAlreadyExist(libInfo.getPluginId(), libInfo.getDirectory());
            if (hasLibrary) {
                //add addon to the list of available addons
                if (existing == null) {
                    // Adding the entry here saves the model right away.
                    updateAddonLibraryMetadata(libInfo);
                }
                //check if addon library content is modified or replaced
                boolean modified = LibraryUtils.checkContentofLibrary(project, libInfo);
                //if modified don't update any metadata, mark this library as modified
                if (modified) {
                    // Looked up again because a library added in this pass has no element in
                    // existing yet.
                    existing = getIfAlreadyExist(libInfo.getPluginId(), libInfo.getDirectory());
                    if (existing != null) {
                        this.modifiedAddonElements.add(existing);
                    }
                }
            } else {
                // A library with none of its files in the project loses its entry together with
                // the line break after it.
                if (existing != null) {
                    Element rootElement = getRootElement();
                    Node nextNode = existing.getNextSibling();
                    if (isWhitespaceTextNode(nextNode)) {
                        rootElement.removeChild(nextNode);
                    }
                    rootElement.removeChild(existing);
                }
            }
        }
        // Reached only when the lib folder exists; the early return above skips it.
        LibraryUtils.cleanupTempDir(project);
    }

    private void removeAllAddons() {
        // Each entry is removed from the root together with the whitespace text that follows it.
        Node rootElement = getRootElement();
        NodeList resultList = getDocument().getElementsByTagName("addon");
        // Backwards, so removals do not shift the entries still to visit in a live list.
        for (int i = resultList.getLength() - 1; i >= 0; i--) {
            Element e = (Element) resultList.item(i);
            Node nextNode = e.getNextSibling();
            if (isWhitespaceTextNode(nextNode)) {
                rootElement.removeChild(nextNode);
            }
            rootElement.removeChild(e);
        }
    }

    public static AddonXMLMetaData getXmlMetaDataForProject(final IProject project) {
        File xmlFile = LibraryUtils.getMetaDataFilePath(project);
        if (!xmlFile.exists()) {
            createXMLFile(xmlFile);
        }
        IDOMModel model = getDOMModelforXML(new Path(xmlFile.getAbsolutePath()));
        // A null model, from a failed connect or a document that is not a DOM model, stops here
        // with an assertion failure.
        Assert.isNotNull(model);
        AddonXMLMetaData addonXMLMetaData = new AddonXMLMetaData(model);
        // The returned instance already reflects the project's current lib folder.
        addonXMLMetaData.refreshMetadata(project);
        return addonXMLMetaData;
    }

    /**
     * Connects to the XML file buffer and acquires its DOM model for read.
     * @param xmlFilePath
     * @return the DOM model, or null if it could not be acquired
     */
    private static IDOMModel getDOMModelforXML(final Path xmlFilePath) {
        ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
        try {
            // Connecting adds a reference to the buffer for this location, so each successful
            // connect needs one disconnectFromFile.
            manager.connect(xmlFilePath, LocationKind.LOCATION, null);
        } catch (CoreException e) {
            Activator.log(e);
            return null;
        }
        ITextFileBuffer fileBuffer = manager.getTextFileBuffer(xmlFilePath, LocationKind.LOCATION);
        final IDocument document = fileBuffer.getDocument();
        final IModelManager modelManager = StructuredModelManager.getModelManager();
        IStructuredModel model = null;
        if (document instanceof IStructuredDocument) {
            model = modelManager.getModelForRead((IStructuredDocument) document);
        }
        // The failure paths below disconnect again, so a returned null leaves no buffer connection
        // open.
        if (model == null) {
            disconnectFromFile(xmlFilePath);
            return null;
        }
        if (!(model instanceof IDOMModel)) {
            model.releaseFromRead();
            disconnectFromFile(xmlFilePath);
            return null;
        }
        return (IDOMModel) model;
    }

    /**
     * Disconnect from XML file after release model
     * @param xmlFilePath
     * @see AddonXMLMetaData#getDOMModelforXML(Path)
     */
    public static void disconnectFromFile(final Path xmlFilePath) {
        ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
        try {
            manager.disconnect(xmlFilePath, LocationKind.LOCATION, null);
        } catch (CoreException e) {
            Activator.log(e);
        }
    }

    /** Creates the file containing only the XML header. */
    private static void createXMLFile(final File xmlFile) {
        try {
            FileOutputStream fos = new FileOutputStream(xmlFile);
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(fos, UTF_8_CHARSET));
            // println ends the header with the platform line separator; the file has no root
            // element until the constructor adds one.
            writer.println(XML_HEADER);
            writer.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Activator.log(e);
        } catch (UnsupportedEncodingException e) {
            Activator.log(e);
        } catch (IOException e) {
            Activator.log(e);
        }
    }

    public Document getDocument() {
        return this.model.getDocument();
    }

    private static boolean isWhitespaceTextNode(Node node) {
        // True for text made only of whitespace, such as the "\r\n" nodes placed after each addon;
        // null and non-text nodes give false.
        if ((node != null) && (node.getNodeType() == Node.TEXT_NODE) && (node.getNodeValue().trim().length() == 0)) {
            return true;
        }
        return false;
    }

}
