package com.nokia.wrt.portal.addon;

import com.nokia.wrt.portal.Messages;
import com.nokia.wrt.portal.PortalPlugin;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers for catalogue elements and p2.
 */
public final class AddonUtil {

    private AddonUtil() {
    }

    /**
     * Whether add-ons can be installed: the running installation has a p2 agent and profile.
     */
    public static boolean isP2Enabled() {
        IProvisioningAgent agent = PortalPlugin.getDefault().getProvisioningAgent();
        if (agent == null) {
            return false;
        }
        IProfileRegistry registry = (IProfileRegistry) agent.getService(IProfileRegistry.SERVICE_NAME);
        return registry != null && registry.getProfile(IProfileRegistry.SELF) != null;
    }

    /**
     * Tells the user that add-ons cannot be installed in this installation.
     */
    public static void informNoP2() {
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.AddonUtil_NoP2Title,
                        Messages.AddonUtil_NoP2Message);
            }
        });
    }

    /**
     * The trimmed text of the child element reached by the path of element names, or null.
     */
    public static String getElementText(Element element, String... path) {
        Element e = getElement(element, path, path.length);
        return e == null ? null : e.getTextContent().trim();
    }

    /**
     * The value of an attribute: the last argument is the attribute's name, the ones before it
     * the path of element names to the element that has it. Null when absent.
     */
    public static String getAttributeText(Element element, String... path) {
        Element e = getElement(element, path, path.length - 1);
        String attribute = path[path.length - 1];
        return e == null || !e.hasAttribute(attribute) ? null : e.getAttribute(attribute);
    }

    private static Element getElement(Element element, String[] path, int length) {
        Element current = element;
        for (int i = 0; i < length && current != null; i++) {
            Element next = null;
            for (Node n = current.getFirstChild(); n != null && next == null; n = n.getNextSibling()) {
                if (n instanceof Element && path[i].equals(((Element) n).getTagName())) {
                    next = (Element) n;
                }
            }
            current = next;
        }
        return current;
    }
}
