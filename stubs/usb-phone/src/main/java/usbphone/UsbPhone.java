/*
 * Stands in for a Series 40 phone connected over a USB cable (a USB serial port on the PC side):
 *
 *   java -jar usb-phone.jar [--dir DIR] [--name NAME] [--id VID_xxxx&PID_xxxx] [--devices DIR]
 *                           [--no-browser]
 *
 * The cable is a pseudo-terminal pair made by socat: DIR/pc-port links to the PC's end (the serial
 * port the IDE opens, /dev/pts/N), DIR/phone-port to the phone's end (its comm:USB1). While it
 * runs, the phone is "plugged in": the file <devices>/<NAME>.device holds the line the USBLauncher
 * native library reports for it ("NAME USB (/dev/pts/N) VID_xxxx&PID_xxxx") and, on a second
 * line, the phone's application folder DIR/apps, where installing copies a MIDlet's .jad and
 * .jar (the IDE needs -Dgnu.io.rxtx.SerialPorts=/dev/pts/N to open the port). A MIDlet suite
 * found there (its jar complete) is started; its screens and requests, and the applications it
 * launches (com.nokia.mid stand-ins), are written to standard output and to DIR/phone.log. The
 * Nokia Browser (Nokia/OviBrowser) is installed unless --no-browser is given. NAME must not hold
 * "USB" (the IDE takes the text before it as the name).
 * Defaults: DIR usb-phone, NAME Nokia Phone, id VID_0421&PID_0001, devices
 * <java.io.tmpdir>/usb-devices (the native library's default too).
 */
package usbphone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.midlet.MIDlet;

public final class UsbPhone {

    private UsbPhone() {
    }

    public static void main(String[] args) throws Exception {
        File dir = new File("usb-phone"); //$NON-NLS-1$
        String name = "Nokia Phone"; //$NON-NLS-1$
        String id = "VID_0421&PID_0001"; //$NON-NLS-1$
        File devices = new File(System.getProperty("java.io.tmpdir"), "usb-devices"); //$NON-NLS-1$ //$NON-NLS-2$
        boolean browser = true;
        for (int i = 0; i < args.length; i++) {
            if ("--no-browser".equals(args[i])) { //$NON-NLS-1$
                browser = false;
            } else if (i + 1 < args.length && "--dir".equals(args[i])) { //$NON-NLS-1$
                dir = new File(args[++i]);
            } else if (i + 1 < args.length && "--name".equals(args[i])) { //$NON-NLS-1$
                name = args[++i];
            } else if (i + 1 < args.length && "--id".equals(args[i])) { //$NON-NLS-1$
                id = args[++i];
            } else if (i + 1 < args.length && "--devices".equals(args[i])) { //$NON-NLS-1$
                devices = new File(args[++i]);
            } else {
                System.err.println("usage: usb-phone [--dir DIR] [--name NAME] [--id ID] [--devices DIR] [--no-browser]"); //$NON-NLS-1$
                System.exit(2);
            }
        }
        dir = dir.getAbsoluteFile();
        final File apps = new File(dir, "apps"); //$NON-NLS-1$
        apps.mkdirs();
        devices.mkdirs();
        log(new File(dir, "phone.log")); //$NON-NLS-1$
        System.setProperty("phone.dir", dir.getPath()); //$NON-NLS-1$
        if (browser) {
            write(new File(apps, "OviBrowser.jad"), "MIDlet-Name: OviBrowser\nMIDlet-Vendor: Nokia\nMIDlet-Version: 1.0\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // the cable
        File pcPort = new File(dir, "pc-port"); //$NON-NLS-1$
        File phonePort = new File(dir, "phone-port"); //$NON-NLS-1$
        pcPort.delete();
        phonePort.delete();
        final Process cable = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + pcPort, //$NON-NLS-1$ //$NON-NLS-2$
                "pty,raw,echo=0,link=" + phonePort).inheritIO().start(); //$NON-NLS-1$
        for (int i = 0; i < 100 && !(pcPort.exists() && phonePort.exists()); i++) {
            Thread.sleep(100);
        }
        if (!pcPort.exists() || !phonePort.exists()) {
            System.err.println("socat made no pseudo-terminal pair"); //$NON-NLS-1$
            cable.destroy();
            System.exit(1);
        }
        System.setProperty("phone.comm.USB1", phonePort.getPath()); //$NON-NLS-1$
        // the port as the system names it (/dev/pts/N): RXTX takes device names of up to about 60 characters
        String port = pcPort.toPath().toRealPath().toString();

        // plugged in
        final File device = new File(devices, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".device"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        write(device, name + " USB (" + port + ") " + id + "\n" + apps + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                device.delete();
                cable.destroy();
            }
        });
        System.out.println(name + " connected: USB serial port " + port + " (" + pcPort + "), " + id); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        Set<String> started = new HashSet<String>();
        while (true) {
            File[] files = apps.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].getName().endsWith(".jad") && !started.contains(files[i].getName())) { //$NON-NLS-1$
                    if (start(files[i])) {
                        started.add(files[i].getName());
                    }
                }
            }
            Thread.sleep(300);
        }
    }

    /**
     * Starts the first MIDlet of an installed suite whose jar is complete.
     * @return true when it was started (or cannot be: a built-in suite without a jar)
     */
    private static boolean start(File jadFile) throws IOException {
        Map<String, String> jad = readJad(jadFile);
        String jarName = jad.get("MIDlet-Jar-URL"); //$NON-NLS-1$
        String midlet = jad.get("MIDlet-1"); //$NON-NLS-1$
        if (jarName == null || midlet == null) {
            return true;
        }
        File jar = new File(jadFile.getParentFile(), jarName);
        if (!jar.isFile() || !String.valueOf(jar.length()).equals(jad.get("MIDlet-Jar-Size"))) { //$NON-NLS-1$
            return false;
        }
        System.out.println("installed " + jad.get("MIDlet-Name") + " " + jad.get("MIDlet-Version")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        String[] fields = midlet.split(","); //$NON-NLS-1$
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, UsbPhone.class.getClassLoader());
            MIDlet instance = (MIDlet) loader.loadClass(fields[fields.length - 1].trim()).getDeclaredConstructor().newInstance();
            Method startApp = MIDlet.class.getDeclaredMethod("startApp"); //$NON-NLS-1$
            startApp.setAccessible(true);
            startApp.invoke(instance);
            System.out.println("started " + fields[0].trim()); //$NON-NLS-1$
        } catch (ReflectiveOperationException e) {
            System.out.println("cannot start " + fields[0].trim() + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return true;
    }

    private static Map<String, String> readJad(File file) throws IOException {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                attributes.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return attributes;
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Standard output also goes to the log file. */
    private static void log(File file) throws IOException {
        final OutputStream console = System.out;
        final OutputStream log = new FileOutputStream(file, true);
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) throws IOException {
                console.write(b);
                log.write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                console.write(b, off, len);
                log.write(b, off, len);
            }

            public void flush() throws IOException {
                console.flush();
                log.flush();
            }
        }, true, "UTF-8")); //$NON-NLS-1$
    }
}
