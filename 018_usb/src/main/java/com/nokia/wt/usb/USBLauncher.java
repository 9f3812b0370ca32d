/*
 * MIDlet that shows a status form, runs the USB deploy listener and hosts a prompt offering to
 * download the browser. startApp builds the form and starts a DeployThread, which reads the public
 * display, form, destroyed and launchBrowser members and writes through log. commandAction handles
 * Exit and the prompt's Yes and No. log needs the text item that startApp creates.
 */
package com.nokia.wt.usb;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class USBLauncher
    extends MIDlet
    implements CommandListener
{

    public Display          display;

    public Form             form;

    private Command         exitCommand;

    private StringItem      text;

    /**
     * Set on exit or destroy, and checked by the deploy thread between reads to end its loops.
     */
    public boolean          destroyed = false;

    private DeployThread    deployThread;

    /**
     * Created only when the download prompt is shown, so until then no real command matches it in
     * commandAction.
     */
    private Command         yes;

    private Command         no;

    public LaunchNokiaBrowser launchBrowser;

    public USBLauncher()
    {
        display = Display.getDisplay(this);

        exitCommand = new Command("Exit", Command.SCREEN, 1);

        launchBrowser = new LaunchNokiaBrowser(this);

    }

    public void startApp()
    {

        text = new StringItem("", "Start deployment from WDE");

        form = new Form("Web App Deployment");

        form.addCommand(exitCommand);

        form.setCommandListener(this);

        form.append(text);

        display.setCurrent(form);

        // make the deploy thread, that will check for incoming data from
        // deploy tool; on a resume after pauseApp the running one goes on
        if (deployThread == null || !deployThread.isAlive())
        {
            // A finished Thread cannot be restarted, so a new one is made.
            deployThread = new DeployThread(this);
            deployThread.start();
        }

    }

    public void pauseApp()
    {

    }

    public void destroyApp( boolean unconditional )
    {

        destroyed = true;

        System.gc();

    }

    public void commandAction( Command command, Displayable displayable )
    {

        if (command == exitCommand)
        {
            // deployThread is never null here, because the exit command sits only on the form that
            // startApp builds before it starts the thread.
            deployThread.interrupt();
            destroyed = true;
            destroyApp(true);
            notifyDestroyed();
        }

        if (command == yes)
        {
            // temporary blank screen while the download page is requested
            display.setCurrent(new TextBox("\n", "\n", 25, TextField.ANY));
            launchBrowser.launchClient("http://download.browser.ovi.com/");
            display.setCurrent(form);

        }

        if (command == no)
        {
            display.setCurrent(form);

        }

    }

    public void log( String logString )
    {

        String tmp = text.getText();

        // Each entry is set off by a blank line, so "Start deployment from WDE" becomes "Start
        // deployment from WDE\n\nLaunching URL: x".
        tmp = tmp.concat("\n\n" + logString);

        text.setText(tmp);

    }

    /**
     * Called if the Nokia Browser cannot be found on the device.
     * Prompts the user to download and install the Nokia Browser midlet
     * suite. 
     *
     */
    public void createDownloadNokiaBrowserPrompt( String title, String message )
    {
        Alert alert = new Alert(title, message, null, AlertType.CONFIRMATION);
        // Each prompt gets a new pair of commands, and commandAction compares by reference, so
        // only the latest pair matches.
        yes = new Command("Yes", Command.OK, 1);
        no = new Command("No", Command.CANCEL, 1);
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(yes);
        alert.addCommand(no);
        alert.setCommandListener(this);
        Display.getDisplay(this).setCurrent(alert);

    }

}
