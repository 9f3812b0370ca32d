package com.nokia.wrt.core.widgetmodel;

import com.nokia.wrt.core.Messages;
import com.nokia.wrt.core.exception.ValidationException;
import com.nokia.wrt.core.exception.WRTException;
import com.nokia.wrt.core.util.XMLParserUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The W3C widget configuration document (config.xml) of a web app, read when the model is made.
 * <p>
 * The get...Details methods return five entries: [0] the element (null when missing), [1] the
 * attribute node, [2] the element's text (null when empty), [3] the attribute value (null when the
 * attribute is absent), [4] the &lt;widget&gt; element. XMLParserUtil.getIssuePosition turns them
 * into a marker position.
 */
public class W3CWidgetModel {

	public static final String WIDGET_NAMESPACE = "http://www.w3.org/ns/widgets"; //$NON-NLS-1$

	public static final String CONFIG_FILE = "config.xml"; //$NON-NLS-1$

	/** Start files looked for, in this order, when &lt;content&gt; names none. */
	private static final String[] DEFAULT_START_FILES = { "index.htm", "index.html", "index.svg", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"index.xhtml", "index.xht" }; //$NON-NLS-1$ //$NON-NLS-2$

	/** Icons used without an &lt;icon&gt; element. */
	private static final String[] DEFAULT_ICON_FILES = { "icon.svg", "icon.ico", "icon.png", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"icon.gif", "icon.jpg" }; //$NON-NLS-1$ //$NON-NLS-2$

	/** Folder of the localized copies, e.g. locales/fi/index.html. */
	private static final String LOCALES_FOLDER = "locales"; //$NON-NLS-1$

	private final File configFile;

	private final File widgetDir;

	private final boolean readOnly;

	private Document document;

	private Exception parseError;

	/**
	 * @param configXml the config.xml file; its folder is the widget root
	 * @param readOnly true when the model will not be saved
	 */
	public W3CWidgetModel(File configXml, boolean readOnly) {
		this.configFile = configXml.getAbsoluteFile();
		this.widgetDir = configFile.getParentFile();
		this.readOnly = readOnly;
		if (configFile.isFile()) {
			try {
				document = XMLParserUtil.parse(configFile);
			} catch (IOException e) {
				parseError = e;
			} catch (SAXException e) {
				parseError = e;
			}
		}
	}

	/**
	 * @param widgetDir the widget root folder holding config.xml
	 */
	public W3CWidgetModel(String widgetDir, boolean readOnly) {
		this(new File(widgetDir, CONFIG_FILE), readOnly);
	}

	/**
	 * A read-only model of the project's config.xml.
	 */
	public W3CWidgetModel(IProject project) {
		this(locationOf(project), true);
	}

	private static File locationOf(IProject project) {
		IPath location = project.getLocation();
		return location == null ? new File(project.getName(), CONFIG_FILE)
				: location.append(CONFIG_FILE).toFile();
	}

	/**
	 * @return the &lt;widget&gt; root element, or null when there is none
	 */
	private Element getRoot() {
		Element root = document == null ? null : document.getDocumentElement();
		return isWidgetElement(root, "widget") ? root : null; //$NON-NLS-1$
	}

	private static boolean isWidgetElement(Node node, String localName) {
		if (!(node instanceof Element)) {
			return false;
		}
		String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		String ns = node.getNamespaceURI();
		return localName.equals(name) && (ns == null || WIDGET_NAMESPACE.equals(ns));
	}

	private List<Element> getChildren(String localName) {
		List<Element> list = new ArrayList<Element>();
		Element root = getRoot();
		if (root != null) {
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (isWidgetElement(n, localName)) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	private Element getChild(String localName) {
		List<Element> list = getChildren(localName);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The &lt;name&gt; of the default language: the first one without xml:lang.
	 */
	private Element getDefaultNameElement() {
		for (Element name : getChildren("name")) { //$NON-NLS-1$
			if (!name.hasAttributeNS("http://www.w3.org/XML/1998/namespace", "lang")) { //$NON-NLS-1$ //$NON-NLS-2$
				return name;
			}
		}
		return null;
	}

	private Object[] details(Element element, String attrName) {
		Object[] result = new Object[5];
		result[0] = element;
		result[4] = getRoot();
		if (element != null) {
			String text = element.getTextContent();
			result[2] = text == null || text.length() == 0 ? null : text;
			Attr attr = attrName == null ? null : element.getAttributeNode(attrName);
			if (attr != null) {
				result[1] = attr;
				result[3] = attr.getValue();
			}
		}
		return result;
	}

	/**
	 * @return the features, null when there is no config.xml or no &lt;widget&gt; root
	 * @throws IllegalStateException when config.xml cannot be read or is not well-formed; its
	 *         cause is the parser's exception
	 */
	public List<W3CFeatureElement> getFeatureList() {
		if (parseError != null) {
			throw new IllegalStateException(parseError.getMessage(), parseError);
		}
		if (getRoot() == null) {
			return null;
		}
		List<W3CFeatureElement> list = new ArrayList<W3CFeatureElement>();
		for (Element feature : getChildren("feature")) { //$NON-NLS-1$
			list.add(new W3CFeatureElement(feature));
		}
		return list;
	}

	/**
	 * @return the default icon files present in the widget root, or null when there is none
	 */
	public List<W3CIconElement> getDefaultIconList() {
		List<W3CIconElement> list = new ArrayList<W3CIconElement>();
		for (String name : DEFAULT_ICON_FILES) {
			if (new File(widgetDir, name).isFile()) {
				list.add(new W3CIconElement(name));
			}
		}
		return list.isEmpty() ? null : list;
	}

	/**
	 * @return the &lt;icon&gt; elements, or null when there is none
	 * @throws ValidationException for an icon without src or whose file does not exist
	 */
	public List<W3CIconElement> getCustomIconList() throws ValidationException {
		List<Element> icons = getChildren("icon"); //$NON-NLS-1$
		if (icons.isEmpty()) {
			return null;
		}
		List<W3CIconElement> list = new ArrayList<W3CIconElement>();
		for (Element icon : icons) {
			Attr src = icon.getAttributeNode("src"); //$NON-NLS-1$
			if (src == null || src.getValue().trim().length() == 0) {
				throw new ValidationException(Messages.getString("W3CWidgetModel.ErrIconNoSrc"), icon); //$NON-NLS-1$
			}
			if (!new File(widgetDir, src.getValue().trim()).isFile()) {
				throw new ValidationException(MessageFormat.format(
						Messages.getString("W3CWidgetModel.ErrIconNotFound"), src.getValue()), src); //$NON-NLS-1$
			}
			list.add(new W3CIconElement(src.getValue().trim()));
		}
		return list;
	}

	/**
	 * @return path of the start file relative to the widget root: the existing &lt;content
	 *         src&gt;, else the first default start file present; null when there is none
	 */
	private String getStartFilePath() {
		Element content = getChild("content"); //$NON-NLS-1$
		if (content != null) {
			String src = content.getAttribute("src").trim(); //$NON-NLS-1$
			if (src.length() > 0 && new File(widgetDir, src).isFile()) {
				return src;
			}
		}
		for (String name : DEFAULT_START_FILES) {
			if (new File(widgetDir, name).isFile()) {
				return name;
			}
		}
		return null;
	}

	/**
	 * @return the start page (absolute), or null when there is none
	 */
	public File getWidgetStartFile() {
		String path = getStartFilePath();
		return path == null ? null : new File(widgetDir, path);
	}

	/**
	 * @return the start page followed by its localized copies (locales/&lt;tag&gt;/&lt;same
	 *         path&gt;) that exist; empty when there is no start page
	 */
	public List<File> getWidgetStartFiles() {
		List<File> files = new ArrayList<File>();
		String path = getStartFilePath();
		if (path != null) {
			files.add(new File(widgetDir, path));
			File[] locales = new File(widgetDir, LOCALES_FOLDER).listFiles();
			if (locales != null) {
				for (File locale : locales) {
					File localized = new File(locale, path);
					if (localized.isFile()) {
						files.add(localized);
					}
				}
			}
		}
		return files;
	}

	public String getWidgetName() {
		Element name = getDefaultNameElement();
		return name == null ? null : name.getTextContent().trim();
	}

	public String getWidgetIdentifier() {
		Element root = getRoot();
		return root == null || !root.hasAttribute("id") ? null : root.getAttribute("id"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getWidgetVersion() {
		Element root = getRoot();
		return root == null || !root.hasAttribute("version") ? null : root.getAttribute("version"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setWidgetName(String name) {
		Element root = getRoot();
		if (root == null) {
			return;
		}
		Element element = getDefaultNameElement();
		if (element == null) {
			element = document.createElementNS(root.getNamespaceURI(), "name"); //$NON-NLS-1$
			root.insertBefore(element, root.getFirstChild());
		}
		// Keeps the short attribute; the text replaces the element's content.
		element.setTextContent(name);
	}

	/** Sets the short attribute of the default-language &lt;name&gt;, when there is one. */
	public void setWidgetShortName(String shortName) {
		Element element = getDefaultNameElement();
		if (element != null) {
			element.setAttribute("short", shortName); //$NON-NLS-1$
		}
	}

	public void setWidgetIdentifier(String id) {
		if (getRoot() != null) {
			getRoot().setAttribute("id", id); //$NON-NLS-1$
		}
	}

	public void setWidgetVersion(String version) {
		if (getRoot() != null) {
			getRoot().setAttribute("version", version); //$NON-NLS-1$
		}
	}

	/** Details of the id attribute of &lt;widget&gt;. */
	public Object[] getWidgetIdentifierDetails() {
		return details(getRoot(), "id"); //$NON-NLS-1$
	}

	/** Details of the version attribute of &lt;widget&gt;. */
	public Object[] getWidgetVersionDetails() {
		return details(getRoot(), "version"); //$NON-NLS-1$
	}

	/** Details of the default-language &lt;name&gt;; [2] is its text. */
	public Object[] getWidgetNameDetails() {
		return details(getDefaultNameElement(), null);
	}

	/** Details of the short attribute of the default-language &lt;name&gt;. */
	public Object[] getWidgetShortNameDetails() {
		return details(getDefaultNameElement(), "short"); //$NON-NLS-1$
	}

	/** Details of the email attribute of &lt;author&gt;. */
	public Object[] getAuthorEmailDetails() {
		return details(getChild("author"), "email"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Details of the src attribute of &lt;content&gt;. */
	public Object[] getWidgetContentDetails() {
		return details(getChild("content"), "src"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes the document back to config.xml.
	 * @throws WRTException for a read-only model, a missing or unreadable config.xml, or a write
	 *         failure
	 */
	public void saveModel() throws WRTException {
		if (readOnly) {
			throw new WRTException(Messages.getString("W3CWidgetModel.ErrReadOnly") + configFile); //$NON-NLS-1$
		}
		if (getRoot() == null) {
			throw new WRTException(Messages.getString("W3CWidgetModel.ErrNoConfig") + configFile); //$NON-NLS-1$
		}
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			String encoding = document.getXmlEncoding();
			document.setXmlStandalone(true); // no standalone="no" in the declaration
			transformer.setOutputProperty(OutputKeys.ENCODING, encoding == null ? "UTF-8" : encoding); //$NON-NLS-1$
			transformer.transform(new DOMSource(document), new StreamResult(configFile));
		} catch (TransformerException e) {
			throw new WRTException(Messages.getString("W3CWidgetModel.ErrSave") + configFile, e); //$NON-NLS-1$
		}
	}
}
