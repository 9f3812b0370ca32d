// Stand-in for TagToolCreationAdapter of JSF Tools' Web Page Editor: a tag to create (uri, name, prefix, id).
package org.eclipse.jst.pagedesigner.editors.palette;

public class TagToolCreationAdapter implements IDropSourceData {
    private final String uri;
    private final String tagName;
    private final String prefix;
    private final String id;

    public TagToolCreationAdapter(String uri, String tagName, String defaultPrefix, String id) {
        this.uri = uri;
        this.tagName = tagName;
        this.prefix = defaultPrefix;
        this.id = id;
    }

    public String getNamespace() {
        return uri;
    }

    public String getTagName() {
        return tagName;
    }

    public String getDefaultPrefix() {
        return prefix;
    }

    public String getId() {
        return id;
    }
}
