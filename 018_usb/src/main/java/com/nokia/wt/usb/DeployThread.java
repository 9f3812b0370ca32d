/*
 * Listens on the USB serial port for a deploy handshake and opens each URL it receives in the
 * browser. run opens the port and both streams, then reads up to five bytes at a time. When those
 * bytes contain "Nokia" it answers "USBLauncher" and collects single bytes until a URL framed by
 * the two markers is complete. The URL goes to the launcher's browser helper, after which waiting
 * resumes until the launcher's destroyed flag is set or the stream ends; the finally block then
 * closes the port.
 */
package com.nokia.wt.usb;

import com.nokia.mid.ui.lcdui.LCDUIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;

class DeployThread extends Thread
{
    /**
     * Owner MIDlet; it supplies the destroyed flag that both loops poll, the display, the form,
     * the browser helper and the log.
     */
    USBLauncher     usbLauncher;

    private CommConnection comm         = null;
    private InputStream    is           = null;
    private OutputStream   os           = null;

    /**
     * Both markers are twelve characters long, and the URL is the text between the first start
     * marker and the first end marker.
     */
    private final String   startOfURL = "#&!@%*#&!@%*";
    private final String   endOfURL   = "##&&!!@@%%**";

    DeployThread(USBLauncher usbLauncher)
    {
        this.usbLauncher = usbLauncher;
    }

    public void run()
    {
        try
        {
            comm = (CommConnection) Connector.open("comm:USB1");
            os = comm.openOutputStream();
            is = comm.openInputStream();

            byte[] buffer = new byte[500];

            int offset = 0;

            int bytesRead = 0;

            String url = "";

            while (!usbLauncher.destroyed)
            {
                // offset is always zero here, since it only grows inside the URL loop and is reset
                // before control returns to this loop.
                bytesRead = is.read(buffer, offset, 5);

                // the stream has ended: no more data can come
                if (bytesRead < 0)
                {
                    return;
                }

                if (bytesRead > 0)
                {
                    // Only the bytes just read are checked, so "Nokia" is recognised only when it
                    // arrives within one read of at most five bytes.
                    String in = new String(buffer, 0, bytesRead);

                    if (in.indexOf("Nokia") > -1)
                    {
                        os.write("USBLauncher".getBytes());

                        // read the URL one byte at a time until both markers have arrived
                        while (!usbLauncher.destroyed)
                        {
                            bytesRead = is.read(buffer, 0, 1);

                            if (bytesRead < 0)
                            {
                                return;
                            }
                            // a read of no bytes adds nothing
                            url += new String(buffer, 0, bytesRead);

                            offset += bytesRead;

                            if ((url.indexOf(startOfURL) != -1)
                                && (url.indexOf(endOfURL) != -1))
                            {
                                
                                url = url.substring(url.indexOf(startOfURL)
                                    + ( startOfURL.length() ), url
                                    .indexOf(endOfURL));
                                
                                usbLauncher.log("Launching URL: " + url);

                                // The form is taken off the screen while the browser launches and
                                // is put back afterwards.
                                LCDUIUtils.setCurrent(usbLauncher.display, null, null);

                                usbLauncher.launchBrowser
                                  .launchNokiaBrowser(url);

                                LCDUIUtils.setCurrent(usbLauncher.display, usbLauncher.form, "USB Launcher");

                                offset = 0;
                                url = "";
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (NullPointerException npe)
        {

        }
        catch (Exception e)
        {

        }
        finally
        {
            try
            {
                // any of them is null when opening the port or its streams failed
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
                if (comm != null)
                    comm.close();
            }
            catch (IOException io)
            { }

        }

    }
}
