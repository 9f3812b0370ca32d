package com.nokia.wt.designer.parts;

/**
 * What a designer button does (1 resolution, 2 settings, 3 browse, 4 apply, 5 close) and the data it
 * carries: for example [resolution] or [resolution, project-relative CSS path or null].
 */
public class ButtonUserData {

    private final int btnType;
    private Object[] userData;

    public ButtonUserData(int btnType) {
        this.btnType = btnType;
    }

    public int getBtnType() {
        return btnType;
    }

    /**
     * Keeps the values themselves; an Object[] argument is kept as the array.
     */
    public void setUserData(Object... userData) {
        this.userData = userData;
    }

    public Object[] getUserData() {
        return userData;
    }
}
