/*
 * Serves the portal page and its actions over HTTP on the loopback address and a free port, under
 * a base path holding a random UUID made per server. handle strips that base path. The name action
 * goes to dispatch, which merges the query and form parameters and runs the registered
 * PortalAction whose keyword comes first among them, buffering what it writes. Any other name is
 * read from the bundle's portal folder. Every response goes through reply, and requests run on a
 * cached thread pool that stop shuts down together with the server.
 */
package com.nokia.wrt.portal;

import com.nokia.wrt.portal.actions.BlogContentAction;
import com.nokia.wrt.portal.actions.InstallAddonAction;
import com.nokia.wrt.portal.actions.InstalledListAction;
import com.nokia.wrt.portal.actions.ListAction;
import com.nokia.wrt.portal.actions.OpenBrowserAction;
import com.nokia.wrt.portal.actions.PortalAction;
import com.nokia.wrt.portal.actions.ProductInfoAction;
import com.nokia.wrt.portal.actions.QueryWebAppbyMailAction;
import com.nokia.wrt.portal.actions.SDKListAction;
import com.nokia.wrt.portal.actions.UninstallAddonAction;
import com.nokia.wrt.portal.actions.UpdateListAction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.osgi.framework.Bundle;

/**
 * The local HTTP server of the portal, on 127.0.0.1 under a path made new at each start:
 * <ul>
 * <li><code>&lt;base&gt;action?&lt;keyword&gt;=&lt;value&gt;</code> (GET, or POST of a form) runs
 * the PortalAction whose keyword is a parameter of the request and answers what it writes;</li>
 * <li>any other <code>&lt;base&gt;&lt;name&gt;</code> is the file of that name in the bundle's
 * <code>portal/</code> folder (the portal page).</li>
 * </ul>
 */
final class PortalServer implements HttpHandler {

    static final String PAGE = "index.html"; //$NON-NLS-1$

    private static final String ACTION = "action"; //$NON-NLS-1$

    private static final String FOLDER = "portal/"; //$NON-NLS-1$

    /**
     * Keyword to action, filled once in the constructor; if two actions shared a keyword, the one
     * registered later would replace the earlier.
     */
    private final Map<String, PortalAction> actions = new LinkedHashMap<String, PortalAction>();

    private final Bundle bundle;

    private final HttpServer server;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Random per instance, so each new server has a different base path.
     */
    private final String path = "/portal/" + UUID.randomUUID() + "/"; //$NON-NLS-1$ //$NON-NLS-2$

    PortalServer(Bundle bundle) throws IOException {
        this.bundle = bundle;
        for (PortalAction action : new PortalAction[] { new ListAction(), new InstalledListAction(),
                new SDKListAction(), new UpdateListAction(), new InstallAddonAction(), new UninstallAddonAction(),
                new OpenBrowserAction(), new BlogContentAction(), new ProductInfoAction(),
                new QueryWebAppbyMailAction() }) {
            actions.put(action.getKeyword(), action);
        }
        // Port 0 asks the system for a free port, read back in getUrl; a backlog of 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // HttpServer routes a request here only when its path starts with path, so the substring
        // taken in handle never goes out of range.
        server.createContext(path, this);
        // A cached pool lets several requests, and so several actions, run at the same time.
        server.setExecutor(executor);
        server.start();
    }

    /**
     * The base address (ends with "/").
     */
    String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path; //$NON-NLS-1$
    }

    void stop() {
        // Delay 0 stops at once without waiting for exchanges in progress; shutdownNow then
        // interrupts the pool's threads.
        server.stop(0);
        executor.shutdownNow();
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            // The decoded path minus the base: /portal/<uuid>/css/a.css gives css/a.css, and the
            // bare base gives an empty name that is served as PAGE.
            String name = exchange.getRequestURI().getPath().substring(path.length());
            if (name.equals(ACTION)) {
                dispatch(exchange);
            } else {
                serveFile(exchange, name.length() == 0 ? PAGE : name);
            }
        } catch (RuntimeException e) {
            // Runtime failures, such as a malformed %-escape thrown by URLDecoder in parse, are
            // logged and answered with an empty 500.
            PortalPlugin.log(e);
            reply(exchange, 500, "text/plain; charset=UTF-8", new byte[0]); //$NON-NLS-1$
        } finally {
            // Closing in finally ends every exchange, even when an IOException propagates.
            exchange.close();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Map<String, String[]> parameters = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) { //$NON-NLS-1$
            // Form fields are added after the query's; putAll replaces a query parameter of the
            // same name with the body's values.
            parameters.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"))); //$NON-NLS-1$
        }
        // Keys keep their first-seen order, so when a request carries two action keywords the one
        // appearing first runs; parameters naming no action are ignored.
        for (String keyword : parameters.keySet()) {
            PortalAction action = actions.get(keyword);
            if (action != null) {
                // Output is buffered so a failing action can still get a clean 502 before any
                // header has been sent.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    action.process(parameters, out);
                } catch (IOException e) {
                    PortalPlugin.log(e);
                    reply(exchange, 502, "text/plain; charset=UTF-8", new byte[0]); //$NON-NLS-1$
                    return;
                }
                // Blog content is passed on as XML; every other action answers JSON.
                String type = action instanceof BlogContentAction ? "application/xml" //$NON-NLS-1$
                        : "application/json; charset=UTF-8"; //$NON-NLS-1$
                reply(exchange, 200, type, out.toByteArray());
                return;
            }
        }
        // A request with no known keyword, or with no parameters at all, gets 400.
        reply(exchange, 400, "text/plain; charset=UTF-8", new byte[0]); //$NON-NLS-1$
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        // Names containing '..' get 404 without any bundle lookup; a missing bundle entry also
        // yields a null URL and so 404.
        URL url = name.contains("..") ? null : bundle.getEntry(FOLDER + name); //$NON-NLS-1$
        if (url == null) {
            reply(exchange, 404, "text/plain; charset=UTF-8", new byte[0]); //$NON-NLS-1$
            return;
        }
        InputStream in = url.openStream();
        try {
            reply(exchange, 200, contentType(name), in.readAllBytes());
        } finally {
            in.close();
        }
    }

    /**
     * Chosen by file suffix only; any other suffix falls back to application/octet-stream.
     */
    private static String contentType(String name) {
        if (name.endsWith(".html")) { //$NON-NLS-1$
            return "text/html; charset=UTF-8"; //$NON-NLS-1$
        } else if (name.endsWith(".js")) { //$NON-NLS-1$
            return "application/javascript; charset=UTF-8"; //$NON-NLS-1$
        } else if (name.endsWith(".css")) { //$NON-NLS-1$
            return "text/css; charset=UTF-8"; //$NON-NLS-1$
        } else if (name.endsWith(".png")) { //$NON-NLS-1$
            return "image/png"; //$NON-NLS-1$
        }
        return "application/octet-stream"; //$NON-NLS-1$
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type); //$NON-NLS-1$
        exchange.getResponseHeaders().set("Cache-Control", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
        // HttpServer reads -1 as no body and 0 as chunked encoding, so an empty body must be sent
        // as -1.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        // Closing the body stream completes the response.
        out.close();
    }

    /**
     * The parameters of a query string or form body ("a=1&amp;b=2&amp;a=3"), values in order.
     */
    static Map<String, String[]> parse(String query) throws IOException {
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        if (query != null) {
            for (String pair : query.split("&")) { //$NON-NLS-1$
                // Empty pieces, such as those made by a trailing or doubled '&', are skipped.
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                // A pair without '=' is a key with an empty value: "a&b=2" gives a=[""] and
                // b=["2"]; '+' and %XX escapes are decoded as UTF-8.
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"); //$NON-NLS-1$
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
                // Repeated keys collect their values in order: "a=1&b=2&a=3" gives a=[1,3] and
                // b=[2], with keys in first-seen order.
                if (!values.containsKey(key)) {
                    values.put(key, new ArrayList<String>());
                }
                values.get(key).add(value);
            }
        }
        Map<String, String[]> result = new LinkedHashMap<String, String[]>();
        for (Map.Entry<String, List<String>> entry : values.entrySet()) {
            result.put(entry.getKey(), entry.getValue().toArray(new String[0]));
        }
        return result;
    }
}
