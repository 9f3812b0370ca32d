/*
 * Pairs a ScreenResolution, fixed at construction, with a CSS model that is set separately and
 * stays null until setCSSModel is called. It also holds a current flag that starts false and
 * changes only through setCurrent.
 */
package com.nokia.wt.designer.parts;

import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;

/**
 * A resolution and it's CSSModel pair. Allows to track the CSS changes if
 * needed.
 * 
 */
public class ResolutionModelEntry {

    private ScreenResolution sr;
    private ICSSModel cssModel;

    
    public ResolutionModelEntry ( ScreenResolution sr ) {
        this.sr = sr;
    }

    public void setCSSModel( ICSSModel model ) {
        cssModel = model;
    }

    public ScreenResolution getScreenResolution() {
        return sr;
    }

    public ICSSModel getCSSModel() {
        return cssModel;
    }
    
    public boolean isCurrent() {
        return isCurrent;
    }
    
    public void setCurrent( boolean isCurrent ) {
        this.isCurrent = isCurrent;
    }
    
    private boolean isCurrent = false;
}
