package com.nokia.wrt.portal.addon;

/**
 * The publisher of add-ons, as the catalogue names it.
 */
public final class Publisher {

    /**
     * Stands for a publisher the catalogue does not name.
     */
    public static final Publisher DUMMY = new Publisher("", ""); //$NON-NLS-1$ //$NON-NLS-2$

    private final String name;
    private final String url;

    public Publisher(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
