// Stand-in for IDropSourceData of JSF Tools' Web Page Editor: the tag a palette drop creates.
package org.eclipse.jst.pagedesigner.editors.palette;

public interface IDropSourceData {
    String getNamespace();

    String getTagName();

    String getDefaultPrefix();

    String getId();
}
