/*
 * Declares a p2 touchpoint type that adds nothing to Touchpoint.
 */
package com.nokia.wt.simulator.update;

import org.eclipse.equinox.p2.engine.spi.Touchpoint;

public class EclipseTouchpoint extends Touchpoint
{
}
