// Stand-in for the style declarations of WTP's CSS model: "name: value; ..." of a rule (edits go into the
// style sheet's text) or of an element's style attribute (edits go into the attribute).
package org.eclipse.wst.css.core.internal.document;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.css.core.internal.provisional.document.ICSSDocument;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleDeclItem;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleDeclaration;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSValue;

public class CSSStyleDeclarationImpl extends CSSNodeImpl implements ICSSStyleDeclaration {

    /** The text declarations live in: a style sheet or one style attribute. */
    abstract static class Source {
        final List<CSSNodeImpl> nodes = new ArrayList<CSSNodeImpl>();

        abstract String text();

        abstract void write(String newText, int s, int e, String insert);

        void replace(int s, int e, String insert) {
            String t = text();
            for (CSSNodeImpl n : nodes) {
                n.shift(s, e, insert.length() - (e - s));
            }
            write(t.substring(0, s) + insert + t.substring(e), s, e, insert);
        }
    }

    static class Item extends CSSNodeImpl implements ICSSStyleDeclItem {
        final String name;
        int valueStart;
        int valueEnd;

        Item(ICSSDocument owner, String name, int start, int end, int valueStart, int valueEnd) {
            super(owner, start, end);
            this.name = name;
            this.valueStart = valueStart;
            this.valueEnd = valueEnd;
        }

        public String getPropertyName() {
            return name;
        }

        @Override
        void shift(int s, int e, int delta) {
            if (s == e && end == s) {
                return; // text inserted right after this item belongs to the next one
            }
            super.shift(s, e, delta);
            if (valueStart >= e && valueStart > s) {
                valueStart += delta;
            }
            if (valueEnd >= e) {
                valueEnd += delta;
            }
        }
    }

    private final List<Item> items = new ArrayList<Item>();
    private final Source source;
    private final CSSRule rule;
    private final String baseLocation;

    CSSStyleDeclarationImpl(ICSSDocument owner, Source source, CSSRule rule, int start, int end, String baseLocation) {
        super(owner, start, end);
        this.source = source;
        this.rule = rule;
        this.baseLocation = baseLocation;
        source.nodes.add(this);
        parse();
    }

    /** The declarations of the element's style attribute; setting one rewrites the attribute. */
    public static CSSStyleDeclarationImpl createInline(final Element element, String baseLocation) {
        Source src = new Source() {
            String text() {
                String s = element.getAttribute("style"); //$NON-NLS-1$
                return s == null ? "" : s; //$NON-NLS-1$
            }

            void write(String newText, int s, int e, String insert) {
                element.setAttribute("style", newText); //$NON-NLS-1$
            }
        };
        return new CSSStyleDeclarationImpl(null, src, null, 0, src.text().length(), baseLocation);
    }

    private void parse() {
        String t = source.text();
        int i = start;
        while (i < end) {
            int semi = scan(t, i, end, ';');
            int colon = scan(t, i, semi, ':');
            if (colon < semi) {
                int ns = skipWs(t, i, colon);
                int vs = skipWs(t, colon + 1, semi);
                int ve = semi;
                while (ve > vs && Character.isWhitespace(t.charAt(ve - 1))) {
                    ve--;
                }
                String name = t.substring(ns, colon).trim().toLowerCase();
                if (name.length() > 0) {
                    Item item = new Item(owner, name, ns, ve, vs, ve);
                    items.add(item);
                    source.nodes.add(item);
                }
            }
            i = semi + 1;
        }
    }

    /** Index of the first c in [i, limit) outside quotes, parentheses and comments, else limit. */
    static int scan(String t, int i, int limit, char c) {
        int depth = 0;
        while (i < limit) {
            char ch = t.charAt(i);
            if (ch == '"' || ch == '\'') {
                int q = t.indexOf(ch, i + 1);
                i = q < 0 || q >= limit ? limit : q + 1;
                continue;
            }
            if (ch == '/' && i + 1 < limit && t.charAt(i + 1) == '*') {
                int q = t.indexOf("*/", i + 2); //$NON-NLS-1$
                i = q < 0 || q + 2 > limit ? limit : q + 2;
                continue;
            }
            if (ch == '(') {
                depth++;
            } else if (ch == ')') {
                depth--;
            } else if (ch == c && depth <= 0) {
                return i;
            }
            i++;
        }
        return limit;
    }

    static int skipWs(String t, int i, int limit) {
        while (i < limit && Character.isWhitespace(t.charAt(i))) {
            i++;
        }
        return i;
    }

    private Item find(String name) {
        for (Item item : items) {
            if (item.name.equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }

    private String value(Item item) {
        String v = source.text().substring(item.valueStart, item.valueEnd);
        int imp = v.indexOf('!');
        return imp < 0 ? v : v.substring(0, imp).trim();
    }

    public ICSSStyleDeclItem getDeclItemNode(String propertyName) {
        return find(propertyName);
    }

    public CSSValue getPropertyCSSValue(String propertyName) {
        Item item = find(propertyName);
        return item == null ? null : new CSSValueImpl(value(item), baseLocation);
    }

    public String getPropertyValue(String propertyName) {
        Item item = find(propertyName);
        return item == null ? "" : value(item); //$NON-NLS-1$
    }

    public String getPropertyPriority(String propertyName) {
        Item item = find(propertyName);
        // Any "!" inside the value counts as important here, whereas the DOM contract reports
        // "important" only for a declaration marked !important.
        return item != null && source.text().substring(item.valueStart, item.valueEnd).contains("!") ? "important" : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * The priority argument is ignored here, so passing "important" never writes "!important"; the
     * DOM CSSStyleDeclaration contract applies the given priority to the declaration.
     */
    public void setProperty(String propertyName, String value, String priority) throws DOMException {
        if (value == null) {
            removeProperty(propertyName);
            return;
        }
        Item item = find(propertyName);
        if (item != null) {
            source.replace(item.valueStart, item.valueEnd, value);
            item.valueEnd = item.valueStart + value.length();
            item.end = item.valueEnd;
            return;
        }
        String t = source.text();
        int k = end;
        while (k > start && Character.isWhitespace(t.charAt(k - 1))) {
            k--;
        }
        String semi = !items.isEmpty() && t.charAt(k - 1) != ';' ? ";" : ""; //$NON-NLS-1$ //$NON-NLS-2$
        String sep = rule == null ? (k > start ? " " : "") : (t.substring(start, end).indexOf('\n') >= 0 ? "\n\t" : " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        String decl = propertyName + ": " + value + ";"; //$NON-NLS-1$ //$NON-NLS-2$
        int ns = k + semi.length() + sep.length();
        String tail = rule != null && k == end ? "\n" : ""; //$NON-NLS-1$ //$NON-NLS-2$
        source.replace(k, k, semi + sep + decl + tail);
        Item added = new Item(owner, propertyName.toLowerCase(), ns, ns + decl.length() - 1, ns + propertyName.length() + 2,
                ns + decl.length() - 1);
        items.add(added);
        source.nodes.add(added);
    }

    public String removeProperty(String propertyName) throws DOMException {
        Item item = find(propertyName);
        if (item == null) {
            return ""; //$NON-NLS-1$
        }
        String old = value(item);
        String t = source.text();
        int e = item.end;
        int semi = skipWs(t, e, end);
        if (semi < end && t.charAt(semi) == ';') {
            e = semi + 1;
        }
        int s = item.start;
        while (s > start && Character.isWhitespace(t.charAt(s - 1))) {
            s--;
        }
        items.remove(item);
        source.nodes.remove(item);
        source.replace(s, e, ""); //$NON-NLS-1$
        return old;
    }

    public String getCssText() {
        return source.text().substring(start, end);
    }

    /**
     * Always throws in this stub; the DOM CSSStyleDeclaration contract has setCssText parse the
     * text and replace every declaration of the block.
     */
    public void setCssText(String cssText) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "set single properties"); //$NON-NLS-1$
    }

    public int getLength() {
        return items.size();
    }

    /**
     * A negative index throws IndexOutOfBoundsException from List.get here, where the DOM contract
     * returns an empty string for any index without a property.
     */
    public String item(int index) {
        return index < items.size() ? items.get(index).name : ""; //$NON-NLS-1$
    }

    public CSSRule getParentRule() {
        return rule;
    }
}
