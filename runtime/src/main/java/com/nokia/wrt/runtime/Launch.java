package com.nokia.wrt.runtime;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * java -cp org.eclipse.osgi.jar:runtime.jar com.nokia.wrt.runtime.Launch [eclipse args]
 * Runs the application given by -application and exits the JVM with its exit code
 * (EclipseStarter.main keeps the framework running: osgi.noShutdown=true).
 */
public final class Launch {
    public static void main(String[] args) throws Exception {
        Map<String, String> props = new HashMap<>();
        props.put("osgi.noShutdown", "false");
        props.put("eclipse.ignoreApp", "false");
        EclipseStarter.setInitialProperties(props);
        Object result = EclipseStarter.run(args, null);
        int code = result instanceof Integer ? (Integer) result : (result == null ? 13 : 0);
        if (EclipseStarter.isRunning()) {
            EclipseStarter.shutdown();
        }
        System.out.println("[launch] application returned " + result + ", exit code " + code);
        System.exit(code);
    }
}
