package com.nokia.wt.usb;

import com.nokia.mid.impl.jms.core.Launcher;
import com.nokia.mid.impl.jms.core.LauncherException;
import com.nokia.mid.impl.jms.core.MIDletRegistry;
import com.nokia.mid.impl.jms.core.MIDletSuite;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Class for launching a midlet
 */
public class LaunchNokiaBrowser
{

    private USBLauncher usbLauncher;

    public LaunchNokiaBrowser(USBLauncher usbLauncher)
    {
        this.usbLauncher = usbLauncher;
    }

    /**
     * Opens the given URL in the Nokia Browser, or offers to download the
     * browser if it is not installed.
     * @param launchNokiaBrowserURL the URL to open
     */
    public void launchNokiaBrowser(String launchNokiaBrowserURL)
    {
        MIDletRegistry registry = MIDletRegistry.getMIDletRegistry();

        MIDletSuite suite = null;

        try
        {
            suite = registry.findMIDletSuite("Nokia", "OviBrowser");
        }
        catch (SecurityException se)
        {
            // registry not accessible, fall back to a platform request
            launchClient(launchNokiaBrowserURL, "Nokia", "OviBrowser", "com.nokia.mid.impl.isa.launch_URI");
            return;
        }

        if (suite != null && suite.exists())
        {
            launchClient(launchNokiaBrowserURL, suite,
                "com.nokia.mid.impl.isa.launch_URI");
        }
        else
        {
            usbLauncher
              .createDownloadNokiaBrowserPrompt(
                "Nokia Browser not found",
                "Nokia Browser not found on your phone.  Download it now?");
        }
    }

    /**
     * Launches a midlet through a localapp platform request.
     * @param webappUrl the URL passed to the midlet
     * @param midletVendor the vendor of the midlet
     * @param midletName the name of the midlet
     * @param nokiaBrowserLaunchUriSchemeConstant the key under which the URL is passed
     */
    private void launchClient(final String webappUrl,
        final String midletVendor, final String midletName,
        final String nokiaBrowserLaunchUriSchemeConstant)
    {
        try
        {

            StringBuffer urlBuffer = new StringBuffer();
            urlBuffer.append("localapp://jam/launch?midlet-name=");
            urlBuffer.append(midletName);
            urlBuffer.append(";midlet-vendor=");
            urlBuffer.append(midletVendor);
            urlBuffer.append(";");
            urlBuffer.append(nokiaBrowserLaunchUriSchemeConstant);
            urlBuffer.append("=");
            urlBuffer.append(webappUrl);

            usbLauncher.platformRequest(urlBuffer.toString());

        }
        catch (ConnectionNotFoundException e)
        {
            usbLauncher.log("Error while launching Nokia browser");
        }

    }

    /**
     * Launches the given midlet suite through the launcher.
     * @param webappUrl the URL passed to the midlet
     * @param suite the midlet suite to launch
     * @param launchKey the key under which the URL is passed
     */
    private void launchClient(final String webappUrl, MIDletSuite suite,
        final String launchKey)
    {
        Hashtable ht = new Hashtable();
        ht.put(launchKey, webappUrl);

        Launcher launcher = Launcher.getLauncher();

        try
        {

            launcher.launchMIDlet(suite.getMIDletId(), ht, null);
        }
        catch (IllegalArgumentException e)
        {
            usbLauncher.log("Failed to launch Nokia Browser midlet suite.");
        }
        catch (LauncherException e)
        {
            usbLauncher.log("Failed to launch Nokia Browser midlet suite.");
        }

    }

    /**
     * Launches the midlet to handle the given <code>url</code>.
     * @param url the URL to open
     */
    protected void launchClient(final String url)
    {
        try
        {
            usbLauncher.platformRequest(url);
        }
        catch (ConnectionNotFoundException ce)
        {
            usbLauncher.log("Failed to launch native browser using URL"
                + url);

        }

    }

}
