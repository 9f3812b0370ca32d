/*
 * Activator of the portal plug-in, holding a static instance plus a proxy service tracker, an
 * add-on manager and a local portal server. The tracker is opened in start and closed in stop. The
 * manager and the server are made on first use, and stop shuts the server down under the same lock
 * that getPortalUrl uses. prepareProxy copies the platform's proxy choice for a URL into JVM
 * system properties and the default Authenticator. getProvisioningAgent looks up the running
 * installation's p2 agent among the OSGi services.
 */
package com.nokia.wrt.portal;

import com.nokia.wrt.portal.addon.AddonManager;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

public class PortalPlugin extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.nokia.wrt.portal"; //$NON-NLS-1$

    /**
     * Set in the constructor and read by the static getDefault and log.
     */
    private static PortalPlugin INSTANCE;

    private ServiceTracker<IProxyService, IProxyService> proxyTracker;

    private AddonManager addonManager;

    private PortalServer server;

    public PortalPlugin() {
        // The platform constructs the plug-in; until then getDefault returns null and log throws.
        INSTANCE = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Tracks whichever IProxyService is registered; prepareProxy asks it on each call, so a
        // service that appears later is still used.
        proxyTracker = new ServiceTracker<IProxyService, IProxyService>(context, IProxyService.class, null);
        proxyTracker.open();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Locked like getPortalUrl, so a server cannot be created while the old one is being
        // stopped; a later getPortalUrl would start a fresh server.
        synchronized (this) {
            if (server != null) {
                server.stop();
                server = null;
            }
        }
        proxyTracker.close();
        super.stop(context);
    }

    public static PortalPlugin getDefault() {
        return INSTANCE;
    }

    public static void log(Throwable e) {
        Status status = new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
        getDefault().getLog().log(status);
    }

    /**
     * The catalogue of add-ons (made on first use).
     */
    public synchronized AddonManager getAddonManager() {
        // Synchronized so concurrent first callers share one manager.
        if (addonManager == null) {
            addonManager = new AddonManager();
        }
        return addonManager;
    }

    /**
     * The p2 agent of the running installation, or null when p2 is not there.
     */
    public IProvisioningAgent getProvisioningAgent() {
        BundleContext context = getBundle().getBundleContext();
        try {
            // The filter picks the agent registered with SERVICE_CURRENT=true, the agent of the
            // running installation, rather than any other registered agent.
            Collection<ServiceReference<IProvisioningAgent>> refs = context.getServiceReferences(
                    IProvisioningAgent.class, "(" + IProvisioningAgent.SERVICE_CURRENT + "=true)"); //$NON-NLS-1$ //$NON-NLS-2$
            if (!refs.isEmpty()) {
                // Only the first matching reference is used.
                return context.getService(refs.iterator().next());
            }
        } catch (InvalidSyntaxException e) {
            log(e);
        }
        return null;
    }

    /**
     * The address of the portal page, served by the local portal server (started on first use).
     */
    public synchronized String getPortalUrl() throws IOException {
        if (server == null) {
            server = new PortalServer(getBundle());
        }
        return server.getUrl() + PortalServer.PAGE;
    }

    /**
     * Makes URL connections to the given address go through the proxy the platform's network
     * settings choose for it (system properties of the JVM's HTTP handler, proxy authentication).
     */
    public void prepareProxy(URL url) {
        IProxyService service = proxyTracker.getService();
        // With no proxy service, or with proxies turned off, the JVM's proxy properties are left
        // as they are.
        if (service == null || !service.isProxiesEnabled()) {
            return;
        }
        try {
            for (final IProxyData data : service.select(url.toURI())) {
                String scheme = url.getProtocol();
                // Only http and https URLs get proxy properties; a proxy entry with no host is
                // skipped and the next entry selected for the URL is tried.
                if (data.getHost() == null || !(scheme.equals("http") || scheme.equals("https"))) { //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }
                // For an https URL through host h, port 8080 this sets https.proxyHost=h and
                // https.proxyPort=8080, which apply to every later connection of that scheme in
                // the whole JVM.
                System.setProperty(scheme + ".proxyHost", data.getHost()); //$NON-NLS-1$
                System.setProperty(scheme + ".proxyPort", String.valueOf(data.getPort())); //$NON-NLS-1$
                if (data.isRequiresAuthentication()) {
                    // The default Authenticator is JVM-wide; it answers only proxy challenges and
                    // returns null for server challenges or when no password is stored.
                    Authenticator.setDefault(new Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {
                            if (getRequestorType() != RequestorType.PROXY || data.getPassword() == null) {
                                return null;
                            }
                            return new PasswordAuthentication(data.getUserId(), data.getPassword().toCharArray());
                        }
                    });
                }
                // Only the first usable proxy entry is applied.
                return;
            }
        } catch (URISyntaxException e) {
            log(e);
        }
    }
}
