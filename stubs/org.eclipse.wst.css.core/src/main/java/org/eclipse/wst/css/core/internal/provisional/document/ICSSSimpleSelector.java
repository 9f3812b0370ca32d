// Stand-in for ICSSSimpleSelector of WTP's CSS model: "name#id.class[attr]:pseudo".
package org.eclipse.wst.css.core.internal.provisional.document;

public interface ICSSSimpleSelector extends ICSSSelectorItem {
    String getName();

    int getNumOfIDs();

    String getID(int index);

    int getNumOfClasses();

    String getClass(int index);
}
