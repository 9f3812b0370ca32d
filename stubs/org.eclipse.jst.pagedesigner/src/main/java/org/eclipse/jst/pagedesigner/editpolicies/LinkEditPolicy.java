// Stand-in for LinkEditPolicy of JSF Tools' Web Page Editor: link editing on text. This stand-in offers
// no link commands.
package org.eclipse.jst.pagedesigner.editpolicies;

import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

public class LinkEditPolicy extends GraphicalEditPolicy {
}
