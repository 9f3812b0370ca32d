package com.nokia.wt.designer.css2;

import com.nokia.wt.designer.parts.DStyleSheetManager;
import com.nokia.wt.designer.parts.ScreenResolution;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Element;

public final class S40CSSUtil {

    private S40CSSUtil() {
    }

    /**
     * The style sheets that apply to the element: the style sheet chosen for the current screen
     * resolution of its page, if one is loaded.
     */
    public static List getStyleSheets(Element element) {
        List sheets = new ArrayList();
        if (element instanceof IDOMNode) {
            IDOMModel model = ((IDOMNode) element).getModel();
            DStyleSheetManager manager = DStyleSheetManager.getInstance();
            ScreenResolution sr = model == null ? null : manager.getCurrentScreenResolutionforModel(model);
            ICSSModel cssModel = sr == null ? null : manager.getCSSModelforScreenResolution(model, sr);
            if (cssModel != null) {
                sheets.add(cssModel.getDocument());
            }
        }
        return sheets;
    }
}
