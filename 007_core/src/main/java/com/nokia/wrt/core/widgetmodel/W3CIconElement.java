package com.nokia.wrt.core.widgetmodel;

/**
 * An icon of the widget: an &lt;icon src="..."&gt; element or a default icon file (icon.png...).
 */
public class W3CIconElement {

	private final String src;

	/**
	 * @param src path relative to the widget folder
	 */
	public W3CIconElement(String src) {
		this.src = src;
	}

	public String getSrc() {
		return src;
	}
}
