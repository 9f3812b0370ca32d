/*
 * Applies a map of CSS property changes to an element and writes each property where it is already
 * declared. insertStyle first updates properties found in the element's inline style. It then
 * collects the stylesheet rules whose selectors match the element and updates the rule chosen by
 * the element's id, then the rules chosen by its class names. Each step passes on only the
 * properties it did not handle, and whatever is left is written into the style attribute text. A
 * stylesheet whose rule gets updated is opened in an editor, and changes are reported to the
 * designer console logger.
 */
package com.nokia.wt.designer.parts;

import com.nokia.wt.designer.Activator;
import com.nokia.wt.designer.console.DesignerConsoleLogger;
import com.nokia.wt.designer.css2.S40CSSUtil;
import com.nokia.wt.designer.utils.ResourceUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.wst.css.core.internal.document.CSSNodeImpl;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSelector;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSelectorItem;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSelectorList;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSimpleSelector;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleDeclItem;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleDeclaration;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleRule;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleSheet;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ElementCSSInlineStyle;
import org.w3c.dom.stylesheets.StyleSheet;

public final class S40DOMStyleUtil {

	/**
	 * @param original
	 *            the element to insert styles
	 * @param styleAttrName
	 *            the attribute name of the styles. normally, it is "style"
	 * @param map
	 *            the style property map
	 */
	public static void insertStyle(final Element original,
			final String styleAttrName, final Map map) {
		// The caller's map is copied so it is not modified. remainingStyles shrinks as each step
		// handles properties, and a null value means the property should be removed.
		Map remainingStyles = new HashMap();
		remainingStyles.putAll(map);
		if (original instanceof ElementCSSInlineStyle) {
			CSSStyleDeclaration styledecl = ((ElementCSSInlineStyle) original)
					.getStyle();
			// When the element has neither an inline declaration nor the attribute, an empty
			// attribute is set so that getStyle can return a declaration to work with.
			if (styledecl == null &&
					(original.getAttribute(styleAttrName) == null)) {
				original.setAttribute(styleAttrName, "");

				styledecl = ((ElementCSSInlineStyle) original).getStyle();
			}
			if (styledecl != null) {
				// Only properties already declared inline are changed here; all others stay in
				// remainingStyles for the stylesheet rules.
				for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
					final String key = (String) iter.next();
					final String value = (String) map.get(key);
					if (styledecl.getPropertyCSSValue(key) != null) {
						if (value == null) {
							styledecl.removeProperty(key);
						} else {
							styledecl.setProperty(key, value, null);
						}
						remainingStyles.remove(key);

						//log the change for the in-line style
						logforInlineStyle(original, key + ": " + value);
					}
				}
				//all updated, return now
				if (remainingStyles.size() == 0)
					return;
			}
		}

		// try to see whether there's any css styles defined related to this
		// tag. If found, try to use them.

		final List<ICSSStyleRule> styleRules = new ArrayList<ICSSStyleRule>();
		// Gathers, in stylesheet order and rule order, each style rule whose selector list matches
		// the element. The id and class lookups below choose only from this list.
		List styleSheets = S40CSSUtil.getStyleSheets(original);
		for (int j = 0, size = styleSheets.size(); j < size; j++) {
			StyleSheet ss = (StyleSheet) styleSheets.get(j);
			
			if (ss instanceof ICSSStyleSheet) {

				CSSRuleList ruleList = ((ICSSStyleSheet) ss).getCssRules();
				for (int k = 0, length = ruleList.getLength(); k < length; k++) {
					CSSRule rule = ruleList.item(k);
					if (rule instanceof ICSSStyleRule) {
						ICSSSelectorList selectorList = ((ICSSStyleRule) rule)
								.getSelectors();
						
						if (selectorList.match(original, null)) {							
							styleRules.add((ICSSStyleRule) rule);
						}
					}
				}
			}
		}				
		//first, check if there an id match
		remainingStyles = checkAndUpdateIDMatchRule(styleRules,original,
				remainingStyles);
		if (remainingStyles.size() > 0) {
			//try to update anything thats there for any matching class names			
			remainingStyles = checkAndUpdateClassMatchRule(styleRules,original,
				remainingStyles);			
		}
		//all updated, return now
		if (remainingStyles.size() == 0)
			return;

		// Properties that no rule declares end up in the style attribute. Example: style "color:
		// red; margin:0" with remaining {color=blue, width=5px} becomes "color: blue; margin:0;
		// width: 5px; ".
		String oldstyle = original.getAttribute(styleAttrName);
		if (oldstyle == null) {
			oldstyle = "";
		}

		StringTokenizer tokenizer = new StringTokenizer(oldstyle, ";");
		StringBuffer buffer = new StringBuffer();
		StringBuffer logBuffer = new StringBuffer();
		String token;
		while (tokenizer.hasMoreTokens()) {
			// TODO here we are just doing a naive split by the
			// ":" char. We need to be more robust in the case
			// that a css property value contains that char
			// the most common case being a URI

			token = tokenizer.nextToken().trim();
			if (token.length() == 0)
				continue;
			final int index = token.indexOf(':');
			// A token without a colon cannot be read as a declaration, so it is kept unchanged.
			if (index == -1) {
				buffer.append(token).append("; ");
				continue;
			}
			final String propertyName = token.substring(0, index).trim();
			// An existing declaration of a remaining property is replaced in place, or dropped
			// when the new value is null. Removing it from the map stops it from being appended a
			// second time below.
			if (remainingStyles.containsKey(propertyName)) {
				final String propertyValue = (String) remainingStyles
						.remove(propertyName);
				if (propertyValue != null) {
					buffer.append(propertyName).append(": ").append(propertyValue).append(
							"; ");
					logBuffer.append(propertyName).append(": ").append(propertyValue).append(
							"; ");
				}
				continue;
			}
			buffer.append(token).append("; ");
		}
		// Properties not yet in the attribute are appended in HashMap iteration order. Null values
		// are skipped because there is nothing to remove.
		Iterator iter = remainingStyles.keySet().iterator();
		while (iter.hasNext()) {
			final String key = (String) iter.next();
			final String value = (String) remainingStyles.get(key);
			
			if (value != null) {
				buffer.append(key).append(": ").append(value).append("; ");
				logBuffer.append(key).append(": ").append(value).append("; ");
			}
		}
		original.setAttribute(styleAttrName, buffer.toString());
		logforInlineStyle(original, logBuffer.toString());
	}

    private static void logforInlineStyle(final Element original,
            final String styles) {
        // Only IDOMElement nodes can be reported to the console logger; other elements are updated
        // without a log entry.
        if(!(original instanceof IDOMElement)) {
            return;
        }
        DesignerConsoleLogger.getInstance().emitStatus(styles, (IDOMElement) original);
    }

    /**
     * Returns the properties that no class rule declared, or the map unchanged when the class
     * attribute is missing or empty.
     */
    private static Map checkAndUpdateClassMatchRule(
			final List<ICSSStyleRule> styleRules, final Element element,
			final Map map) {
	    
	    if (!element.hasAttribute("class")) {
	    	return map;
	    }
	    final String key = element.getAttribute("class");
	    if (key.length() == 0) {
	        return map;
	    }
	    // Class names are split on whitespace. The array has one slot per name, but found rules
	    // are packed from slot 0, so trailing slots stay null when a name has no rule.
	    final StringTokenizer tokenizer = new StringTokenizer(key);
	    
	   final int tcnt = tokenizer.countTokens();
	   final CSSRuleWrap[] cssRuleWrap = new CSSRuleWrap[tcnt];
	   int cntr = 0;
	 	   
	   while (tokenizer.hasMoreTokens()) {
	   
	    	final String token = tokenizer.nextToken();	    	
	    	final ICSSStyleRule cssRule = getMatchingRuleForClassName(token,styleRules);	    	
	    	if (cssRule != null) {
	    		cssRuleWrap[cntr++] = new CSSRuleWrap(new StringBuilder(".").append(token).toString(), cssRule);
			}
	    }
	    Map remainProps = map;
	    //now check the mapping rules
	    for (int j = tcnt - 1; j >= 0; j--) {
	    	if (cssRuleWrap[j] != null) {
	    		remainProps = checkAndUpdateRule(cssRuleWrap[j],styleRules,element,remainProps);
	    		if (remainProps.size() == 0) {
    				break;
    			}
	    	}
	    }	    
	    return remainProps;
    }

   
    /**
     * Returns the first collected rule whose selector list contains this class name in any simple
     * selector item, compared case-sensitively, or null if there is none.
     */
    private static ICSSStyleRule getMatchingRuleForClassName(final String token,
			final List<ICSSStyleRule> styleRules) {
		for (final Iterator it = styleRules.iterator(); it.hasNext();) {
			final ICSSStyleRule styleRule = (ICSSStyleRule) it.next();
			final ICSSSelectorList selectorList = styleRule.getSelectors();
			final int numOfSelectors = selectorList.getLength();
			for (int i = 0; i < numOfSelectors; i++) {
				final ICSSSelector selector = selectorList.getSelector(i);
				final int numItems = selector.getLength();
				for (int iItem = numItems - 1; iItem >= 0; iItem--) {
					final ICSSSelectorItem item = selector.getItem(iItem);
					if (item instanceof ICSSSimpleSelector) {
						final int ncls = ((ICSSSimpleSelector) item).getNumOfClasses();
						for (int k = ncls - 1; k >= 0; k--) {
							if (((ICSSSimpleSelector) item).getClass(k).equals(token)) {								
								return styleRule;								
							}
						}
					}
				}
			}
		}		
		return null;
	}

	/**
	 * Returns the map unchanged when the id is missing or empty or no collected rule uses it.
	 * Otherwise it returns the properties that rule did not declare.
	 */
	private static Map checkAndUpdateIDMatchRule(
			final List<ICSSStyleRule> styleRules, final Element original,
			final Map map) {
	    
	    if (!original.hasAttribute("id")) {
	    	return map;
	    }
	    final String key = original.getAttribute("id");
	    if (key.length() == 0) {
	        return map;
	    }
	    final ICSSStyleRule idRule = getMappingIDRule(key,styleRules);
	    if (idRule == null) {
	    	return map;
	    }
	    
	    return checkAndUpdateRule(new CSSRuleWrap(new StringBuilder("#").append(key).toString(),idRule),styleRules, original, map);
	       
    }
	/**
	 * Only simple selector items with exactly one id are compared, and the first rule in
	 * collection order with a matching id is returned.
	 */
	private static ICSSStyleRule getMappingIDRule(final String key,
			final List<ICSSStyleRule> styleRules) {
		for (final Iterator it = styleRules.iterator(); it.hasNext();) {
			final ICSSStyleRule styleRule = (ICSSStyleRule) it.next();
			final ICSSSelectorList selectorList = styleRule.getSelectors();
			final int numOfSelectors = selectorList.getLength();
			for (int i = 0; i < numOfSelectors; i++) {
				final ICSSSelector selector = selectorList.getSelector(i);
				final int numItems = selector.getLength();
				for (int iItem = numItems - 1; iItem >= 0; iItem--) {
					final ICSSSelectorItem item = selector.getItem(iItem);
					if (item instanceof ICSSSimpleSelector) {
						final int nids = ((ICSSSimpleSelector) item).getNumOfIDs();
						if (nids == 1) {
							if (((ICSSSimpleSelector) item).getID(0).equals(key)) {
								return styleRule;
							}							
						}										
					}
				}
			}
		}		
		return null;
	}

	/**
	 * Splits the properties between the rule and the remainder. Each property the rule already
	 * declares is set or removed there, and every other property goes into a new map that is
	 * returned.
	 */
	private static Map checkAndUpdateRule(final CSSRuleWrap cssRuleWrap ,			
			final List<ICSSStyleRule> styleRules,
			final Element original, final Map map) {
		final ICSSStyleRule styleRule = cssRuleWrap.cssRule;
	
		final Map remainingProperties = new HashMap();
		final CSSStyleDeclaration dec = styleRule.getStyle();			
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			final String key = (String)it.next();
			final String val = (String)map.get(key);
			if (dec.getPropertyCSSValue(key) != null) { 				
				// Called for each declared property before it is changed, so the stylesheet file
				// is open in an editor while it is edited.
				openEditor(dec);
				// A null value removes the property from the rule. A local background-image path is
				// rewritten relative to the stylesheet. If no rewrite is possible, the value is
				// stored as given.
				if (val == null) {
					dec.removeProperty(key);
				} else if ("background-image".equals(key)) {
					final String resultURL = getResultURL(val, original,
							styleRule);
					if (resultURL != null) {
						dec.setProperty(key, resultURL, null);
					} else {
						dec.setProperty(key, val, null);
					}
				} else {						
					dec.setProperty(key, val, null);
				}
				// The change is logged under the selector label, such as "#main" or ".box", when
				// the declaration item is a CSSNodeImpl.
				if (dec instanceof ICSSStyleDeclaration) {
					final ICSSStyleDeclItem decItem = ((ICSSStyleDeclaration) dec).getDeclItemNode(key);
					if (decItem instanceof CSSNodeImpl) {
						DesignerConsoleLogger.getInstance().emitStatus(key, val,
								cssRuleWrap.selectorName,(CSSNodeImpl) decItem);
					}
				}				
			} else {
			    remainingProperties.put(key, val);
			}
		}
		// Dropping the rule from the shared list keeps the class lookup from choosing a rule that
		// was already updated through the id.
		styleRules.remove(styleRule);
		cssRuleWrap.clear();
		return remainingProperties;
	}

	/**
	 * Returns null when the value parses as an absolute URL, the element is not an IDOMElement or
	 * the stylesheet has no file in the workspace; the caller then keeps the original value.
	 */
	private static String getResultURL(final String val,
			final Element original, final ICSSStyleRule styleRule) {
		// Example: a relative path such as img/a.png does not parse as a URL, so it is resolved
		// against the folder of the page's file and then made relative to the stylesheet's file.
		final String path = ResourceUtils.stripURLSyntax(val);
		URL url = null;
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			// eat this exception now
		}

		if (url != null) {
			// the url points to some server. Do not do anything.
			return null;
		}
		if (original instanceof IDOMElement) {
			final IWorkspaceRoot root = ResourcesPlugin.getWorkspace()
					.getRoot();

			final String baseLoc = ((IDOMElement) original).getModel()
					.getBaseLocation();

			final IFile htmlFile = root.getFile(new Path(baseLoc));
			final IContainer container = htmlFile.getParent();

			final File target = new File(container.getLocation().toFile(), path);
			final String baseCSSLoc = styleRule.getOwnerDocument().getModel()
					.getBaseLocation();
			if (baseCSSLoc == null) {
				return null;
			}

			final IFile cssFile = root.getFile(new Path(baseCSSLoc));
			if (cssFile.getLocation() == null) {
				return null;
			}
			final File base = cssFile.getLocation().toFile();

			final String resultPath = ResourceUtils.getRelativePath(target
					.getAbsolutePath(), base.getAbsolutePath(),

			"/");
			return new StringBuilder("url('").append(resultPath).append("')").toString();
		}
		return null;
	}

	/**
	 * The stylesheet href is taken as a workspace path. The method returns quietly when there is
	 * no href (a style block in the page) or no file on disk there. Otherwise it opens the file
	 * and then puts the previously active editor back on top.
	 */
	private static void openEditor(final CSSStyleDeclaration dec) {
		// The href of the stylesheet that owns the rule is used as a workspace path.
		final String styleSheetName = dec.getParentRule().getParentStyleSheet().getHref();
		if (styleSheetName == null) {
			return;
		}

		final IFile styleSheetFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(styleSheetName));

		final File file = styleSheetFile.getLocation() == null ? null : styleSheetFile.getLocation().toFile();

		if (file == null || !file.exists()) {
			return;
		}
		final IFile f = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
				new Path(file.getAbsolutePath()));

		if (f != null && f.exists()) {
			try {
				// The title tooltip of the active editor is saved so that editor can be found
				// again among the page's editor references.
				final String prevEditorTitle = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor().getTitleToolTip();
				// The false argument opens the stylesheet editor without activating it.
				final IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage(), f,
						false);
				final IEditorReference[] refs = editor.getEditorSite().getPage().getEditorReferences();
				for (int i = 0; i < refs.length; i++) {
					// Each reference whose tooltip equals the saved one is brought to top in turn.
					if (refs[i].getTitleToolTip().equals(prevEditorTitle)) {
					    
					    editor.getEditorSite().getPage().bringToTop(
					    		refs[i].getEditor(true));
					}				
				}
				
			} catch (PartInitException e) {
				// A failure to open is only logged, and the property update still goes ahead.
				Activator.log(e);
			}
		}
	}
}
