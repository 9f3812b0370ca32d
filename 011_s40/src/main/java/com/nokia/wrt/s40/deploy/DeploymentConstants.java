/*
 * Integer status codes for a deploy step, starting at DEPLOY_INIT, plus a marker that tags device
 * IDs inside port keys.
 */
package com.nokia.wrt.s40.deploy;

/**
 * Deployment status codes and related constants.
 * 
 */
public class DeploymentConstants {

  public static final int DEPLOY_INIT = 0;

  public static final int DEPLOY_OK = 1;

  public static final int DEPLOY_LAUNCHER_NOT_RUNNING = 2;

  public static final int DEPLOY_ERROR = 3;

  public static final String DEVICE_ID = "DEVICEID:";
}
