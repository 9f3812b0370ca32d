/*
 * Reads the add-on catalogue from the portal's remote address on every listing call, building
 * Addon objects that share one map of publishers by id. Each load fetches and parses addons.xml
 * anew through the platform's proxy settings and caches the result only for getAddon lookups. The
 * list methods filter one fresh load by installed, system or update state. Any failure while
 * fetching or parsing is logged, and the add-ons built before it, possibly none, are returned.
 */
package com.nokia.wrt.portal.addon;

import com.nokia.wrt.portal.PortalPlugin;
import com.nokia.wrt.portal.PortalPreferences;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The add-on catalogue: <code>addons.xml</code> at the add-ons address, read again for each list.
 * 
 * <pre>
 * &lt;catalogue&gt;
 *   &lt;publishers&gt;&lt;publisher id=".."&gt;&lt;name&gt;..&lt;/name&gt;&lt;url&gt;..&lt;/url&gt;&lt;/publisher&gt;&lt;/publishers&gt;
 *   &lt;addons&gt;&lt;addon type=".." status=".."&gt;&lt;id&gt;..&lt;/id&gt;&lt;name&gt;..&lt;/name&gt;...&lt;/addon&gt;&lt;/addons&gt;
 * &lt;/catalogue&gt;
 * </pre>
 * 
 * An add-on's fields are read by Addon.
 */
public final class AddonManager {

    private static final String CATALOGUE = "addons.xml"; //$NON-NLS-1$

    /**
     * The result of the last load, read and written under this object's lock; load itself runs
     * unlocked, so two concurrent loads may both fetch and the last to finish wins.
     */
    private IAddon[] addons;

    /**
     * All add-ons of the catalogue (empty when it cannot be read).
     */
    public IAddon[] getAddons() {
        return load();
    }

    public IAddon[] getInstalledAddons() {
        List<IAddon> result = new ArrayList<IAddon>();
        for (IAddon addon : load()) {
            if (addon.isInstalled()) {
                result.add(addon);
            }
        }
        return result.toArray(new IAddon[result.size()]);
    }

    public IAddon[] getSystemAddons() {
        List<IAddon> result = new ArrayList<IAddon>();
        for (IAddon addon : load()) {
            if (addon.isSystem()) {
                result.add(addon);
            }
        }
        return result.toArray(new IAddon[result.size()]);
    }

    public IAddon[] getUpdatedAddons() {
        List<IAddon> result = new ArrayList<IAddon>();
        for (IAddon addon : load()) {
            if (addon.hasUpdate()) {
                result.add(addon);
            }
        }
        return result.toArray(new IAddon[result.size()]);
    }

    /**
     * The add-on with the given id in the catalogue last read (read now if it never was), or null.
     */
    public IAddon getAddon(String id) {
        IAddon[] known;
        synchronized (this) {
            known = addons;
        }
        // The cached catalogue avoids a network fetch; a null id throws NullPointerException.
        for (IAddon addon : known != null ? known : load()) {
            if (id.equals(addon.getId())) {
                return addon;
            }
        }
        return null;
    }

    private IAddon[] load() {
        List<IAddon> result = new ArrayList<IAddon>();
        try {
            URL url = new URL(PortalPreferences.getAddonsUrl() + CATALOGUE);
            // Must come before openStream so the proxy system properties apply to this connection.
            PortalPlugin.getDefault().prepareProxy(url);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Rejects any document that has a DOCTYPE, so such a catalogue fails to parse and
            // lists nothing.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document;
            InputStream in = url.openStream();
            try {
                document = builder.parse(in);
            } finally {
                in.close();
            }
            Map<String, Publisher> publishers = new HashMap<String, Publisher>();
            // getElementsByTagName searches the whole document, so publisher and addon elements
            // count wherever they sit, not only under publishers and addons.
            NodeList list = document.getElementsByTagName("publisher"); //$NON-NLS-1$
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                // When two publishers share an id, the later one replaces the earlier in the map.
                publishers.put(e.getAttribute("id"), new Publisher(AddonUtil.getElementText(e, "name"), //$NON-NLS-1$ //$NON-NLS-2$
                        AddonUtil.getElementText(e, "url"))); //$NON-NLS-1$
            }
            list = document.getElementsByTagName("addon"); //$NON-NLS-1$
            for (int i = 0; i < list.getLength(); i++) {
                result.add(new Addon((Element) list.item(i), publishers));
            }
        } catch (Exception e) {
            // an unreachable or malformed catalogue lists nothing
            PortalPlugin.log(e);
        }
        // Whatever was built before a failure, possibly nothing, is both cached for getAddon and
        // returned.
        IAddon[] loaded = result.toArray(new IAddon[result.size()]);
        synchronized (this) {
            addons = loaded;
        }
        return loaded;
    }
}
