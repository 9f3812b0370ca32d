// Stand-in for LocalDropEditPolicy of JSF Tools' Web Page Editor: drops of local resources (files) onto
// the design. This stand-in offers no commands for them.
package org.eclipse.jst.pagedesigner.dnd.internal;

import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

public class LocalDropEditPolicy extends GraphicalEditPolicy {
}
