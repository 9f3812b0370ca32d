// Stand-in for SubNodeEditPart of JSF Tools' Web Page Editor: a part whose figure node (a design-time
// copy) is placed into its parent's figure node.
package org.eclipse.jst.pagedesigner.parts;

public abstract class SubNodeEditPart extends NodeEditPart {
}
