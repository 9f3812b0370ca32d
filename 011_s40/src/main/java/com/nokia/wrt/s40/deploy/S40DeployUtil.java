/*
 * Lists phones attached on serial ports through a native library and talks to a launcher running
 * on one of them. getNokiaDevices calls the native getSerialPortDevices on the workbench UI
 * thread, keeps the returned array in a shared field, and then parses each entry into a display
 * name and a port key. sendURL opens a port through the gnu.io serial API, exchanges a handshake
 * with the launcher, and writes the widget URL. installUSBLauncher hands a JAD/JAR pair to the
 * native installer. A single instance is shared and is created on first request.
 */
package com.nokia.wrt.s40.deploy;

import com.nokia.wrt.s40.Activator;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * This class S40DeployUtil has the utility method to fetch the list of the devices connected.
 * 
 */
public class S40DeployUtil {

  /**
   * Assigned inside the syncExec runnable and read right after it returns, so it holds the most
   * recent native listing.
   */
  private String[] deviceList;

  private static S40DeployUtil s40DeployUtil;

  static {
    // Runs once when the class initialises; if the library cannot be loaded, the class fails to
    // initialise and none of its methods can be used.
    System.loadLibrary("USBLauncher");
  }

  public native int installMidlet(String deviceName, String jadPath, String jarPath);

  public native String[] getSerialPortDevices();

  private S40DeployUtil() {}

  public static S40DeployUtil getInstance() {
    if (s40DeployUtil == null) {
      s40DeployUtil = new S40DeployUtil();
    }
    return s40DeployUtil;
  }
  
  public int installUSBLauncher(String deviceName, String jadPath, String jarPath) {
	  return installMidlet(deviceName, jadPath, jarPath);
  }

  /**
   * This method returns the list of Nokia devices
   * 
   * @return
   */
  public Map<String, String> getNokiaDevices() {

    Display display = PlatformUI.getWorkbench().getDisplay();
    // syncExec blocks until run() has finished on the UI thread, so deviceList is already assigned
    // when getDeviceMap reads it.
    display.syncExec(new Runnable() {

      public void run() {
        deviceList = getSerialPortDevices();
      }
    });
    return getDeviceMap(deviceList);
  }

  /**
   * This method returns the map with device names as key and the respective COM values as value.
   * 
   * @param deviceInfo
   * @return
   */
  private Map<String, String> getDeviceMap(String deviceInfo[]) {
    // Example: the entry "Phone X USB Modem (COM5) VID_1234&PID_5678" yields the key "Phone X" and
    // the value "COM5_DEVICEID:VID_1234&PID_5678". Blank entries are skipped.
    Map<String, String> deviceMap = new HashMap<String, String>();
    for (String device : deviceInfo) {
      if (!device.trim().equals("")) {
        String deviceName = getDeviceName(device);
        String portName = getPortName(device);
        portName += "_" + DeploymentConstants.DEVICE_ID + getDeviceID(device);
        // When a second entry has the same name, the earlier entry is re-keyed as name[its value]
        // and the new one is stored as name[its value], so both remain selectable.
        if (deviceMap.containsKey(deviceName)) {
          String prevPort = deviceMap.get(deviceName);
          String prevDeviceName = deviceName + "[" + prevPort + "]";
          deviceMap.remove(deviceName);
          deviceMap.put(prevDeviceName, prevPort);
          deviceName = deviceName + "[" + portName + "]";
        }
        deviceMap.put(deviceName, portName);
      }
    }

    return deviceMap;
  }

  /**
   * This method returns the device name.
   * 
   * @param deviceInfo
   * @return
   */
  private String getDeviceName(String deviceInfo) {
    // Each non-blank entry must contain "USB"; if it does not, indexOf returns -1 and substring
    // throws.
    return deviceInfo.substring(0, deviceInfo.indexOf("USB")).trim();
  }

  /**
   * This method returns the port name of the device.
   * 
   * @param deviceInfo
   * @return
   */
  private String getPortName(String deviceInfo) {
    return deviceInfo.substring(deviceInfo.indexOf("(") + 1, deviceInfo.indexOf(")")).trim();
  }

  private String getDeviceID(String deviceInfo) {
    // Keeps the text from "VID_" through the four characters after "PID_", since the offset adds
    // the four letters of "PID_" and then four more.
    return deviceInfo.substring(deviceInfo.indexOf("VID_"), deviceInfo.indexOf("PID_") + 8);
  }

  /**
   * This method sends the URL of the widget to the device.
   * 
   * @param url
   * @param portName
   * @return
   */
  public int sendURL(String url, String portName) {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    SerialPort serialPort = null;
    try {
      // An unknown port name raises NoSuchPortException, which is caught below and turned into
      // DEPLOY_ERROR.
      CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(portName);
      if (!portId.isCurrentlyOwned()) {
        // Waits up to 500 ms to take ownership of the port, recording "USBLauncher" as the owner
        // name.
        serialPort = (SerialPort) portId.open("USBLauncher", 500);

        serialPort.enableReceiveTimeout(1000);
        outputStream = serialPort.getOutputStream();
        inputStream = serialPort.getInputStream();

        serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
            SerialPort.PARITY_NONE);
        serialPort.notifyOnOutputEmpty(true);

        // The device must reply with text containing "USBLauncher" within 3000 ms; only then is
        // the URL sent.
        String handShake = "Nokia";
        outputStream.write(handShake.getBytes());
        long timeout = 3000L;
        long currentTime = System.currentTimeMillis();
        byte[] buffer = new byte[500];
        String responseFromDevice = "";
        // Polls until the reply holds "USBLauncher" or time runs out; the reply may arrive in
        // several chunks, which are joined.
        while (System.currentTimeMillis() < currentTime + timeout) {
          if (inputStream.available() > 0) {
            int count = inputStream.read(buffer);
            responseFromDevice += new String(buffer, 0, count);
            if (responseFromDevice.contains("USBLauncher")) {
              break;
            }
          }
        }
        responseFromDevice = responseFromDevice.trim();
        if (responseFromDevice.contains("USBLauncher")) {
          outputStream.write(url.getBytes());
        } else {
          // No reply containing "USBLauncher" arrived before the timeout, so the URL is never
          // written.
          return DeploymentConstants.DEPLOY_LAUNCHER_NOT_RUNNING;
        }

      } else {
        // A port already owned by another program is not opened and yields DEPLOY_ERROR.
        return DeploymentConstants.DEPLOY_ERROR;
      }
    } catch (NoSuchPortException e) {
      Activator.log(e);
      return DeploymentConstants.DEPLOY_ERROR;
    } catch (PortInUseException e) {
      Activator.log(e);
      return DeploymentConstants.DEPLOY_ERROR;
    } catch (IOException e) {
      Activator.log(e);
      return DeploymentConstants.DEPLOY_ERROR;
    } catch (UnsupportedCommOperationException e) {
      Activator.log(e);
      return DeploymentConstants.DEPLOY_ERROR;
    } catch (Exception e) {
      Activator.log(e);
      return DeploymentConstants.DEPLOY_ERROR;
    } finally {
      // Runs on every return path, including the early returns above, so the streams and the port
      // are released even after a failed handshake.
      try {
        if (outputStream != null) {
          outputStream.close();
        }
        if (inputStream != null) {
          inputStream.close();
        }
        if (serialPort != null) {
          serialPort.close();
        }
      } catch (IOException e) {
        Activator.log(e);
      }
    }
    // Reached only after the URL bytes have been written.
    return DeploymentConstants.DEPLOY_OK;
  }
}
