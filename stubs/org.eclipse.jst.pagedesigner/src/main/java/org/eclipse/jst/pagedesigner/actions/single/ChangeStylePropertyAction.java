// Stand-in for ChangeStylePropertyAction of JSF Tools' Web Page Editor: a check-box action for one value
// of a style property, checked when the element's computed style already has that value.
package org.eclipse.jst.pagedesigner.actions.single;

import org.eclipse.jface.action.Action;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

public class ChangeStylePropertyAction extends Action {
    public ChangeStylePropertyAction(String text, IDOMElement element, String property, String value) {
        super(text, AS_CHECK_BOX);
        Object style = element.getAdapterFor(ICSSStyle.class);
        setChecked(style instanceof ICSSStyle && String.valueOf(((ICSSStyle) style).getStyleProperty(property)).equals(value));
    }
}
