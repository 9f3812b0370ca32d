/*
 * Stands in for a Series 40 phone in Bluetooth range, on BlueCove's emulated radio
 * (net.sf.bluecove:bluecove-emu, the real emulator stack; this program hosts its RMI registry):
 *
 *   java -jar bt-phone.jar [--dir DIR] [--name NAME] [--port N] [--launcher]
 *
 * The phone is discoverable under NAME and offers OBEX Object Push: each file pushed to it is
 * saved in DIR/received. A MIDlet suite named BluetoothLauncher pushed as .jad + .jar is installed
 * and started (with --launcher it is installed from the start): it offers the Bluetooth Launcher
 * service (BTSPP, UUID 2D26618601FB47C28D9F10B8EC891365), which reads a framed URL
 * ("#&!@%*#&!@%*" URL "##&&!!@@%%**") and opens it in the phone's browser. Everything the phone
 * receives is written to standard output and to DIR/phone.log. The IDE reaches the phone with
 * -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=N.
 * Defaults: DIR bt-phone, NAME Nokia Phone, N 8090.
 */
package btphone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

public final class BtPhone {

    /** The phone's Bluetooth address on the emulated radio. */
    private static final String ADDRESS = "0B1000000001"; //$NON-NLS-1$

    private static final String LAUNCHER_UUID = "2D26618601FB47C28D9F10B8EC891365"; //$NON-NLS-1$

    private static final String START_OF_URL = "#&!@%*#&!@%*"; //$NON-NLS-1$

    private static final String END_OF_URL = "##&&!!@@%%**"; //$NON-NLS-1$

    private static File received;

    private static boolean launcherStarted;

    private BtPhone() {
    }

    public static void main(String[] args) throws Exception {
        File dir = new File("bt-phone"); //$NON-NLS-1$
        String name = "Nokia Phone"; //$NON-NLS-1$
        String port = "8090"; //$NON-NLS-1$
        boolean launcher = false;
        for (int i = 0; i < args.length; i++) {
            if ("--launcher".equals(args[i])) { //$NON-NLS-1$
                launcher = true;
            } else if (i + 1 < args.length && "--dir".equals(args[i])) { //$NON-NLS-1$
                dir = new File(args[++i]);
            } else if (i + 1 < args.length && "--name".equals(args[i])) { //$NON-NLS-1$
                name = args[++i];
            } else if (i + 1 < args.length && "--port".equals(args[i])) { //$NON-NLS-1$
                port = args[++i];
            } else {
                System.err.println("usage: bt-phone [--dir DIR] [--name NAME] [--port N] [--launcher]"); //$NON-NLS-1$
                System.exit(2);
            }
        }
        received = new File(dir.getAbsoluteFile(), "received"); //$NON-NLS-1$
        received.mkdirs();
        log(new File(dir, "phone.log")); //$NON-NLS-1$

        // the emulated radio: this program hosts the emulator (its RMI registry on localhost:port)
        File config = new File(dir, "bluecove-emu.properties"); //$NON-NLS-1$
        Files.write(config.toPath(), ("deviceInquiryDuration=1\ndeviceInquiryRandomDelay=false\n" //$NON-NLS-1$
                + ADDRESS + ".deviceName=" + name + "\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$
        System.setProperty("java.rmi.server.hostname", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
        System.setProperty("bluecove.stack", "emulator"); //$NON-NLS-1$ //$NON-NLS-2$
        System.setProperty("bluecove.emu.rmiRegistryHost", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
        System.setProperty("bluecove.emu.rmiRegistryPort", port); //$NON-NLS-1$
        System.setProperty("bluecove.emu.rmiRegistry", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        System.setProperty("bluecove.emulator.properties", config.getAbsolutePath()); //$NON-NLS-1$
        System.setProperty("bluecove.deviceAddress", ADDRESS); //$NON-NLS-1$

        LocalDevice local = LocalDevice.getLocalDevice();
        local.setDiscoverable(DiscoveryAgent.GIAC);
        System.out.println(local.getFriendlyName() + " (" + local.getBluetoothAddress() //$NON-NLS-1$
                + ") in range on the emulated Bluetooth radio, port " + port); //$NON-NLS-1$
        if (launcher) {
            startLauncher();
        }

        // OBEX Object Push
        SessionNotifier push = (SessionNotifier) Connector
                .open("btgoep://localhost:" + new UUID(0x1105) + ";name=OBEX Object Push"); //$NON-NLS-1$ //$NON-NLS-2$
        while (true) {
            push.acceptAndOpen(new ServerRequestHandler() {
                public int onPut(Operation op) {
                    try {
                        String file = new File(String.valueOf(op.getReceivedHeaders().getHeader(HeaderSet.NAME))).getName();
                        byte[] data = readAll(op.openInputStream());
                        Files.write(new File(received, file).toPath(), data);
                        System.out.println("received " + file + " (" + data.length + " bytes)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        install();
                        return ResponseCodes.OBEX_HTTP_OK;
                    } catch (IOException e) {
                        System.out.println("receiving failed: " + e); //$NON-NLS-1$
                        return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
                    }
                }
            });
        }
    }

    /** Installs a received Bluetooth Launcher suite (its .jad and the .jar it names). */
    private static void install() throws IOException {
        File[] files = received.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].getName().endsWith(".jad")) { //$NON-NLS-1$
                continue;
            }
            Map<String, String> jad = new LinkedHashMap<String, String>();
            for (String line : Files.readAllLines(files[i].toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    jad.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            String jar = jad.get("MIDlet-Jar-URL"); //$NON-NLS-1$
            if ("BluetoothLauncher".equals(jad.get("MIDlet-Name")) && jar != null && new File(received, jar).isFile()) { //$NON-NLS-1$ //$NON-NLS-2$
                System.out.println("installed " + jad.get("MIDlet-Name") + " " + jad.get("MIDlet-Version")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                startLauncher();
            }
        }
    }

    /** The Bluetooth Launcher: opens each URL sent to its service in the browser. */
    private static synchronized void startLauncher() {
        if (launcherStarted) {
            return;
        }
        launcherStarted = true;
        Thread thread = new Thread("Bluetooth Launcher") { //$NON-NLS-1$
            public void run() {
                try {
                    StreamConnectionNotifier service = (StreamConnectionNotifier) Connector
                            .open("btspp://localhost:" + LAUNCHER_UUID + ";name=Bluetooth Launcher"); //$NON-NLS-1$ //$NON-NLS-2$
                    System.out.println("Bluetooth Launcher running"); //$NON-NLS-1$
                    while (true) {
                        StreamConnection connection = service.acceptAndOpen();
                        String data = new String(readAll(connection.openInputStream()), StandardCharsets.UTF_8);
                        connection.close();
                        int start = data.indexOf(START_OF_URL);
                        int end = data.indexOf(END_OF_URL);
                        if (start >= 0 && end > start) {
                            System.out.println("launch browser " + data.substring(start + START_OF_URL.length(), end)); //$NON-NLS-1$
                        } else {
                            System.out.println("Bluetooth Launcher: no URL in '" + data + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                } catch (IOException e) {
                    System.out.println("Bluetooth Launcher stopped: " + e); //$NON-NLS-1$
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            return data.toByteArray();
        } finally {
            in.close();
        }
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
