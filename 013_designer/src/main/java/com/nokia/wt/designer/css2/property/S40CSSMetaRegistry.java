/*
 * Lazily created singleton that looks up CSS property metadata. It answers from its own map for
 * "background-repeat" and "font-size" and delegates every other property name to the platform's
 * shared registry.
 */
package com.nokia.wt.designer.css2.property;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jst.pagedesigner.css2.property.CSSMetaRegistry;
import org.eclipse.jst.pagedesigner.css2.property.ICSSPropertyMeta;

public class S40CSSMetaRegistry {

	Map _map = new HashMap();
	private S40CSSMetaRegistry() {
		this.initialize();
	}

	private void initialize() {
		_map.put("background-repeat", new BackgroundRepeatMeta());
                _map.put("font-size", new S40FontSizeMeta());
	}
	/**
	 * An entry in the local map shadows the shared registry's entry for that name; unknown or null
	 * names go to the shared registry.
	 */
	public ICSSPropertyMeta getMeta(String property) {
		ICSSPropertyMeta meta = (ICSSPropertyMeta) _map.get(property);
		if (meta != null) {
			return meta;
		}
		return CSSMetaRegistry.getInstance().getMeta(property);
	}
	private static S40CSSMetaRegistry _instance ;
    /**
     * The instance is built on the first call, and later calls return that same object.
     */
    public static final S40CSSMetaRegistry getInstance() 
    {
        if (_instance == null)
        {
            _instance = new S40CSSMetaRegistry();
        }
        return _instance;
    }
}
