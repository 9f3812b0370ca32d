/*
 * Supplies the style adapters for DOM nodes under the ICSSStyle key. One shared factory, created
 * on the first getInstance call, builds an HTMLTagStyle for an element named exactly "html" and an
 * S40AbstractStyle for any other element. Both kinds share the single PDPreferences instance that
 * the factory owns.
 */
package com.nokia.wt.designer.parts;

import com.nokia.wt.designer.css2.style.S40AbstractStyle;

import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.ui.preferences.PDPreferences;
import org.eclipse.wst.sse.core.internal.provisional.AbstractAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Element;

public class S40CSSStyleAdapterFactory extends AbstractAdapterFactory {
    private static S40CSSStyleAdapterFactory instance = null;	
    static Class ADAPTERKEY = ICSSStyle.class;
    private final PDPreferences _prefs = new PDPreferences();

    /**
	 * private constructor
	 */
	private S40CSSStyleAdapterFactory() {
		super(ADAPTERKEY, true);
	}

	/**
	 * @see org.eclipse.wst.sse.core.internal.provisional.AbstractAdapterFactory#createAdapter(org.eclipse.wst.sse.core.internal.provisional.INodeNotifier)
	 */
	protected INodeAdapter createAdapter(INodeNotifier target) {
		if (target instanceof Element) {
        	// The name test is case-sensitive, so an element named "HTML" gets the generic
        	// S40AbstractStyle.
        	if(((Element)target).getNodeName().equals("html")) {
        		return new HTMLTagStyle((Element)target, _prefs);
        	}	
        	else {
        		return new S40AbstractStyle((Element)target, _prefs);
        	}
        }
        // Nodes that are not elements, such as text or comments, get no style adapter.
        return null;
	}

	/**
	 * The factory is built on the first call and the same instance is returned on every call after
	 * that.
	 */
	public static S40CSSStyleAdapterFactory getInstance() {
		if (instance == null) {
			instance = new S40CSSStyleAdapterFactory();
		}
		return instance;
	}
}
