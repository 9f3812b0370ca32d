/*
 * Collects a network diagnostics report in a background job and shows it while it grows.
 * runDiagnoticsTools writes the report into one StringWriter in a fixed order: header, OS and
 * product version, proxy settings and external IP. It then runs a TCP connect, a DNS lookup, a
 * traceroute and a ping against the WAM host, followed by the same checks against the vision host.
 * After each step, updateView sends the whole text so far to the diagnostics view on the UI
 * thread. A user cancel inside the trace or ping tools, or at the checkpoints between steps, ends
 * the sequence, and the finally block writes whatever was collected to the network log file.
 */
package com.nokia.wrt.s40.handlers;

import com.nokia.wrt.Activator;
import com.nokia.wrt.s40.S40Constants;
import com.nokia.wrt.s40.S40Util;
import com.nokia.wrt.s40.views.DiagnoticsView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class RunNetworkDiagnotics extends AbstractHandler {

    /*
     * ( non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Returns at once; all network and process work runs in the scheduled job rather than on
        // the calling thread.
        scheduleJobforDiagnotics();
        return null;
    }

    private void scheduleJobforDiagnotics() {
        // The job always reports OK. The report string returned by runDiagnoticsTools is dropped
        // here and reaches the user only through the view and the log file.
        Job diagnosticsJob = new Job(" Running Network Trace") { //$NON-NLS-1$
            @Override
            public IStatus run(IProgressMonitor monitor) {
                runDiagnoticsTools(monitor);
                monitor.done();
                return Status.OK_STATUS;
            }
        };
        // A user job with interactive priority gets a progress dialog, and its cancel button feeds
        // the monitor checks inside runDiagnoticsTools.
        diagnosticsJob.setUser(true);
        diagnosticsJob.setPriority(Job.INTERACTIVE);
        diagnosticsJob.schedule();
    }

    /**
     * syncExec blocks the job thread until the UI thread has handled the update, so successive
     * updates arrive in order. The full accumulated text is passed each time, not just the newest
     * lines. A failure to open the view is only printed.
     */
    private void updateView(final String sData) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                DiagnoticsView.updateView(sData);
                try {
                    PlatformUI
                            .getWorkbench()
                            .getActiveWorkbenchWindow()
                            .getActivePage()
                            .showView("com.nokia.wrt.s40.Diagnotics"); //$NON-NLS-1$
                } catch (PartInitException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String runDiagnoticsTools(IProgressMonitor monitor) {
        // Seven work units in total: one after the system info, one after the proxy and external
        // IP, one after the upload-status lines, and one at the end of each of the four traceroute
        // and ping runs.
        monitor.beginTask("Running Network Trace ", 7); //$NON-NLS-1$

        // One buffer holds the whole report. Every early return and the finally block read from
        // it, so the log file keeps everything gathered before a stop.
        StringWriter swriter = new StringWriter();
        BufferedWriter writer = null;
        try {
            // Write time stamp to log
            writeHeader(swriter);
            updateView(swriter.toString());

            // Get System info
            monitor.setTaskName(" Getting system information"); //$NON-NLS-1$
            OSInfo osi = getOSInfo();
            writeOSInfo(swriter, osi);
            updateView(swriter.toString());

            String version = getProductVersion();
            swriter.write("WDE Version  : " + version); //$NON-NLS-1$
            swriter.write("\n"); //$NON-NLS-1$
            swriter.write("\n"); //$NON-NLS-1$
            monitor.worked(1);

            // Cancellation is checked only at these checkpoints and inside the trace and ping
            // loops. An early return still runs the finally block, which saves the partial report.
            if (monitor.isCanceled()) {
                return swriter.toString();
            }
            updateView(swriter.toString());

            // Get Proxy settings
            monitor.setTaskName(" Getting Proxy setting"); //$NON-NLS-1$
            // The host setting may include a port, for example "host:8080". The URL form keeps the
            // port for the proxy lookup and the connect check, while the DNS, traceroute and ping
            // helpers strip it.
            String wamHost = S40Util.getWAMHost();
            ProxyInfo pInfo = getProxyInfo("http://" + wamHost); //$NON-NLS-1$
            writeProxyInfo(swriter, pInfo);
            updateView(swriter.toString());

            String sExtIp = getExternalIp();
            writeExternalIp(swriter, sExtIp);
            monitor.worked(1);

            if (monitor.isCanceled()) {
                return swriter.toString();
            }
            updateView(swriter.toString());

            // Try making connection
            boolean tcpConnect = makeTCPConnection("http://" + wamHost, pInfo); //$NON-NLS-1$
            writeTcpConnect(swriter, "http://" + wamHost, tcpConnect); //$NON-NLS-1$

            // Dns resolution
            String dnsResolved = getResolvedDNS(wamHost);
            swriter.write("DNS Resolution of " + wamHost + " : " + dnsResolved); //$NON-NLS-1$ //$NON-NLS-2$
            swriter.write("\n"); //$NON-NLS-1$
            swriter.write("\n"); //$NON-NLS-1$
            updateView(swriter.toString());

            // Last uploaded project and its status
            IPreferenceStore pref = Activator.getDefault().getPreferenceStore();
            // Last upload project and result come from the plugin preference store under these two
            // keys and are printed as stored.
            String lastProject = pref
                    .getString(S40Constants.LAST_UPLOAD_PROJECT);
            swriter.write("\nLast Uploaded project :  " + lastProject); //$NON-NLS-1$
            String lastStatus = pref
                    .getString(S40Constants.LAST_UPLOAD_STATUS);
            swriter.write("\nResult :  " + lastStatus); //$NON-NLS-1$
            swriter.write("\n\n"); //$NON-NLS-1$

            monitor.worked(1);
            if (monitor.isCanceled()) {
                return swriter.toString();
            }
            updateView(swriter.toString());

            // trace route to upload server
            boolean status = executeTraceroute(swriter, wamHost,
                    "WAM server", monitor); //$NON-NLS-1$
            // False means the user cancelled inside the tool's output loop. The tool has already
            // written the cancel note, so the report is returned without further steps. A tool
            // that cannot be started returns true, and the run continues.
            if (!status) {
                return swriter.toString();
            }

            // Running ping to upload server
            boolean status1 = executePing(swriter, wamHost, "WAM server", //$NON-NLS-1$
                    monitor);
            if (!status1) {
                return swriter.toString();
            }

            // Try making TCP connection to Vision server
            String visionServer = S40Util.getVisionServer();
            // Reuses the proxy selected for the WAM host URL rather than looking one up for the
            // vision host.
            boolean tcpConnect1 = makeTCPConnection("http://" + visionServer, //$NON-NLS-1$
                    pInfo);
            writeTcpConnect(swriter, "http://" + visionServer, tcpConnect1); //$NON-NLS-1$
            updateView(swriter.toString());

            // Dns resolution
            String dnsResolved1 = getResolvedDNS(visionServer);
            swriter.write("DNS Resolution of " + visionServer + " : " //$NON-NLS-1$ //$NON-NLS-2$ 
                    + dnsResolved1);
            swriter.write("\n"); //$NON-NLS-1$
            swriter.write("\n"); //$NON-NLS-1$
            swriter.write("\n"); //$NON-NLS-1$
            updateView(swriter.toString());

            // trace route to vision server
            boolean status2 = executeTraceroute(swriter,
                    visionServer,
                    "Vision Server", monitor); //$NON-NLS-1$
            if (!status2) {
                return swriter.toString();
            }

            // Running ping
            boolean status3 = executePing(swriter, visionServer,
                    "Vision Server", monitor); //$NON-NLS-1$
            if (!status3) {
                return swriter.toString();
            }
            swriter.write("................Running Network Trace Utility Completed..........."); //$NON-NLS-1$
            updateView(swriter.toString());

        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns. Closing a StringWriter has no
            // effect, so its text can still be read afterwards. FileWriter overwrites the log file
            // on each run instead of appending.
            try {
                if (swriter != null) {
                    swriter.close();
                    writer = new BufferedWriter(new FileWriter(
                            S40Util.getNetworkLogfileName()));
                    writer.write(swriter.toString());
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return swriter.toString();
    }

    private OSInfo getOSInfo() {
        OSInfo info = new OSInfo();
        info.osName = System.getProperty("os.name"); //$NON-NLS-1$
        info.osVersion = System.getProperty("os.version"); //$NON-NLS-1$
        info.osArch = System.getProperty("os.arch"); //$NON-NLS-1$

        // Reports the Vista name with version 6.1 as Windows 7. Any other name and version pair is
        // returned unchanged.
        if ("Windows Vista".equalsIgnoreCase(info.osName) //$NON-NLS-1$
                && "6.1".equalsIgnoreCase(info.osVersion)) //$NON-NLS-1$
            info.osName = "Windows 7"; //$NON-NLS-1$

        return info;
    }

    /**
     * Reads the Bundle-Version header of the rcp bundle. If the bundle is not installed,
     * Platform.getBundle returns null, and the resulting exception is caught, giving an empty
     * string. A bundle without the header gives null.
     */
    private String getProductVersion() {
        String version = null;
        try {
            Bundle bundle = Platform.getBundle("com.nokia.ide.rcp"); //$NON-NLS-1$

            @SuppressWarnings("rawtypes")
            Dictionary headers = bundle.getHeaders();
            version = (String) headers.get("Bundle-Version"); //$NON-NLS-1$
        } catch (Exception e) {
            version = ""; //$NON-NLS-1$
        }
        return version;
    }

    private String getResolvedDNS(String url) {
        String hostIP = ""; //$NON-NLS-1$
        // Strips a trailing port, so "host:8080" becomes "host" before the lookup. The result is
        // the text form of the one address getByName returns, or an empty string after
        // UnknownHostException.
        url = String.valueOf(url).replaceFirst(":\\d+$", ""); // the host setting may carry a port (host:port) //$NON-NLS-1$ //$NON-NLS-2$
        try {
            InetAddress address = InetAddress.getByName(url);
            hostIP = address.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return hostIP;
    }

    private String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //$NON-NLS-1$
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Queries an address-echo URL, which the com.nokia.wrt.s40.externalIpURL system property can
     * override, and keeps only the first line of the reply. On a malformed URL or any I/O failure
     * the result stays an empty string.
     */
    private String getExternalIp() {
        String ip = ""; //$NON-NLS-1$
        try {
            URL whatismyip = new URL(System.getProperty("com.nokia.wrt.s40.externalIpURL", "http://bot.whatismyipaddress.com/")); //$NON-NLS-1$ //$NON-NLS-2$
            URLConnection connection = whatismyip.openConnection();
            connection.addRequestProperty("Protocol", "Http/1.1"); //$NON-NLS-1$ //$NON-NLS-2$
            connection.addRequestProperty("Connection", "keep-alive"); //$NON-NLS-1$ //$NON-NLS-2$
            connection.addRequestProperty("Keep-Alive", "1000"); //$NON-NLS-1$ //$NON-NLS-2$
            connection.addRequestProperty("User-Agent", "Web-Agent"); //$NON-NLS-1$ //$NON-NLS-2$

            BufferedReader in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            ip = in.readLine();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Asks the platform proxy service which proxies apply to the URL and copies only the first
     * entry. isDirect is true whenever proxies are disabled, whatever select returns. With no
     * entry, the host stays null and the port 0; a bad URL leaves the same defaults and prints the
     * exception.
     */
    private ProxyInfo getProxyInfo(String urlName) {
        ProxyInfo pInfo = new ProxyInfo();

        try {
            URL url = new URL(urlName);
            IProxyService proxyService = Activator.getProxyService();
            IProxyData[] proxyData = proxyService.select(url.toURI());

            pInfo.isDirect = !proxyService.isProxiesEnabled();
            pInfo.isSystem = proxyService.isSystemProxiesEnabled();

            if (proxyData != null && proxyData.length > 0) {
                pInfo.proxyType = proxyData[0].getType();
                pInfo.proxyHost = proxyData[0].getHost();
                pInfo.proxyPort = proxyData[0].getPort();
            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return pInfo;
    }

    /**
     * Connects through an HTTP proxy only when proxies are enabled and a proxy host was found;
     * otherwise the default openConnection path is used. Returns true only if connect completes.
     * Any failure while building the connection or connecting gives false.
     */
    private boolean makeTCPConnection(String urlName, ProxyInfo pinfo) {
        URL url;
        URLConnection urlConnection = null;
        try {
            url = new URL(urlName);
            if (!pinfo.isDirect && null != pinfo.proxyHost) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                        pinfo.proxyHost, pinfo.proxyPort));
                urlConnection = url.openConnection(proxy);
            } else {
                urlConnection = url.openConnection();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (null == urlConnection) {
            return false;
        }
        try {
            urlConnection.connect();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Written before any check, so the first view update already shows where the log will be saved
     * and when the run started.
     */
    private void writeHeader(StringWriter writer) throws IOException {
        writer.write("\n"); //$NON-NLS-1$
        writer.write("................Running Network Trace Utility ..........."); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
        writer.write("The log file is created at "); //$NON-NLS-1$
        writer.write(S40Util.getNetworkLogfileName());
        writer.write("\n"); //$NON-NLS-1$
        writer.write("Created Time:"); //$NON-NLS-1$
        writer.write(getDateTime());
        writer.write("\n"); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$

    }

    private void writeOSInfo(StringWriter writer, OSInfo osinfo)
            throws IOException {
        writer.write("Getting System Information..."); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
        writer.write("Operating System : " + osinfo.osName); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
        writer.write("OS Version :       " + osinfo.osVersion); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
        writer.write("OS Architecture :  " + osinfo.osArch); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
    }

    private void writeProxyInfo(StringWriter writer, ProxyInfo pinfo)
            throws IOException {
        writer.write("Getting Proxy Setting ..."); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
        // The native and manual branches print the same host and port lines and differ only in the
        // label. When proxies are disabled, no host or port is written.
        if (pinfo.isDirect == true) {
            writer.write("Connection Type : Direct"); //$NON-NLS-1$
        } else {
            if (pinfo.isSystem == true) { // Native Mode
                writer.write("Connection Type : Native"); //$NON-NLS-1$
                writer.write("\n"); //$NON-NLS-1$
                writer.write("Proxy  : " //$NON-NLS-1$
                        + pinfo.proxyHost);
                writer.write("\n"); //$NON-NLS-1$
                writer.write("Port   : " //$NON-NLS-1$
                        + pinfo.proxyPort);
            } else { // manual Mode
                writer.write("Connection Type : Manual"); //$NON-NLS-1$
                writer.write("\n"); //$NON-NLS-1$
                writer.write("Proxy  : " //$NON-NLS-1$
                        + pinfo.proxyHost);
                writer.write("\n"); //$NON-NLS-1$
                writer.write("Port   : " //$NON-NLS-1$
                        + pinfo.proxyPort);
            }
        }
        writer.write("\n"); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
    }

    private void writeExternalIp(StringWriter writer, String ip)
            throws IOException {
        writer.write("Getting external IP of the system ....."); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
        writer.write("IP:"); //$NON-NLS-1$
        writer.write(ip);
        writer.write("\n"); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
    }

    /**
     * Three trailing newlines separate each connect result from the next section.
     */
    private void writeTcpConnect(StringWriter writer, String url, boolean result)
            throws IOException {
        writer.write("\n"); //$NON-NLS-1$
        writer.write("Trying to connect to " + url); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$

        if (!result) {
            writer.write("Connection FAILED"); //$NON-NLS-1$
        } else {
            writer.write("Connection SUCCESS"); //$NON-NLS-1$
        }
        writer.write("\n"); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
        writer.write("\n"); //$NON-NLS-1$
    }

    /**
     * Builds an OS-specific command: tracert on Windows, traceroute with a 30-hop limit on Mac OS
     * X, and mtr in report mode with four cycles on Linux. Runtime.exec(String) splits the command
     * on whitespace, so the options and the host become separate arguments. Each output line is
     * appended, then the view is refreshed. Returns false only when the user cancels mid-output;
     * an IOException, such as a tool that cannot be started, is printed and returns true so the
     * run goes on.
     */
    private boolean executeTraceroute(StringWriter writer, String url,
            String servDispName, IProgressMonitor monitor) {
        BufferedReader input = null;
        url = String.valueOf(url).replaceFirst(":\\d+$", ""); // the host setting may carry a port (host:port) //$NON-NLS-1$ //$NON-NLS-2$
        try {
            String traceExecutable = ""; //$NON-NLS-1$
            // On any other OS the command stays empty, so exec receives only the host name.
            if (Platform.getOS().equals(Platform.OS_WIN32)) {
                traceExecutable = "tracert.exe"; //$NON-NLS-1$
                monitor.setTaskName(" Running trace utility on " //$NON-NLS-1$
                        + servDispName);
            } else if (Platform.getOS().equals(Platform.OS_MACOSX)) {
                traceExecutable = "traceroute -m 30"; //$NON-NLS-1$
                monitor.setTaskName(" Running trace utility on " //$NON-NLS-1$
                        + servDispName);
            } else if (Platform.getOS().equals(Platform.OS_LINUX)) {
                traceExecutable = "mtr -c 4 -r"; //$NON-NLS-1$
                monitor.setTaskName(" Running mtr utility on " + servDispName); //$NON-NLS-1$
            }
            Process p = Runtime.getRuntime().exec(
                    traceExecutable + " " + url); //$NON-NLS-1$
            input = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));

            String line;
            // Only standard output is read; the loop ends when the process closes that stream.
            while ((line = input.readLine()) != null) {
                writer.write(line);
                writer.write("\n"); //$NON-NLS-1$
                if (monitor.isCanceled()) {
                    writer.write("User cancelled trace to " + url); //$NON-NLS-1$
                    writer.write("\n"); //$NON-NLS-1$
                    updateView(writer.toString());
                    return false;
                }
                updateView(writer.toString());
            }
            // No work unit is added on cancel or after an IOException, so the monitor can finish
            // short of its seven units.
            monitor.worked(1);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same shape as executeTraceroute: ping limited to four echoes on Mac OS X and Linux, and
     * plain ping.exe on Windows, with no command on other systems. Output is appended line by line
     * with a view refresh after each line. Returns false only on a user cancel and true after an
     * IOException.
     */
    private boolean executePing(StringWriter writer, String url,
            String servDispName, IProgressMonitor monitor) {
        BufferedReader input = null;
        String pingCommand = ""; //$NON-NLS-1$
        url = String.valueOf(url).replaceFirst(":\\d+$", ""); // the host setting may carry a port (host:port) //$NON-NLS-1$ //$NON-NLS-2$
        if (Platform.getOS().equals(Platform.OS_MACOSX)) {
            pingCommand = "ping -c 4"; //$NON-NLS-1$
        } else if (Platform.getOS().equals(Platform.OS_WIN32)) {
            pingCommand = "ping.exe"; //$NON-NLS-1$
        } else if (Platform.getOS().equals(Platform.OS_LINUX)) {
            pingCommand = "ping -c 4"; //$NON-NLS-1$
        }
        try {
            monitor.setTaskName(" Running ping utility on " + servDispName); //$NON-NLS-1$
            Process p = Runtime.getRuntime().exec(
                    pingCommand + " " + url); //$NON-NLS-1$
            input = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));

            String line;
            while ((line = input.readLine()) != null) {
                writer.write(line);
                writer.write("\n"); //$NON-NLS-1$
                if (monitor.isCanceled()) {
                    writer.write("User cancelled ping to " + url); //$NON-NLS-1$
                    writer.write("\n"); //$NON-NLS-1$
                    updateView(writer.toString());
                    return false;
                }
                updateView(writer.toString());
            }
            monitor.worked(1);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
