// Stand-in for ItemCreationEditPolicy of JSF Tools' Web Page Editor: creation of tags from its palette.
// This stand-in has no palette, so no commands.
package org.eclipse.jst.pagedesigner.itemcreation;

import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

public class ItemCreationEditPolicy extends GraphicalEditPolicy {
}
