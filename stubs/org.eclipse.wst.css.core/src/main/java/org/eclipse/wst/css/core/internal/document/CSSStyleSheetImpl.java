// Stand-in for the style sheet, rules and selectors of WTP's CSS model: parses a .css text into style
// rules with offsets ("@" rules are skipped) and matches selectors against DOM elements.
package org.eclipse.wst.css.core.internal.document;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSelector;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSelectorItem;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSelectorList;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSimpleSelector;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleRule;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleSheet;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;
import org.w3c.dom.stylesheets.StyleSheet;

class CSSStyleSheetImpl extends CSSNodeImpl implements ICSSStyleSheet, CSSRuleList {
    private final CSSModelImpl model;
    final CSSStyleDeclarationImpl.Source source;
    private final List<CSSRule> rules = new ArrayList<CSSRule>();

    CSSStyleSheetImpl(CSSModelImpl model) {
        super(null, 0, 0);
        this.owner = this;
        this.model = model;
        this.source = new CSSStyleDeclarationImpl.Source() {
            String text() {
                return CSSStyleSheetImpl.this.model.getStructuredDocument().get();
            }

            void write(String newText, int s, int e, String insert) {
                CSSStyleSheetImpl.this.model.textChanged(s, e, insert);
            }
        };
        String t = source.text();
        end = t.length();
        int i = 0;
        while (true) {
            i = skip(t, i);
            if (i >= t.length()) {
                break;
            }
            int brace = CSSStyleDeclarationImpl.scan(t, i, t.length(), '{');
            // At-rules such as @import and @media are skipped, so getCssRules holds only style
            // rules, unlike the DOM CSSStyleSheet, whose rule list also holds its at-rules.
            if (t.charAt(i) == '@') {
                int semi = CSSStyleDeclarationImpl.scan(t, i, t.length(), ';');
                i = semi < brace ? semi + 1 : close(t, brace) + 1;
                continue;
            }
            if (brace >= t.length()) {
                break;
            }
            int close = CSSStyleDeclarationImpl.scan(t, brace + 1, t.length(), '}');
            rules.add(new Rule(this, t, i, brace, close));
            i = close + 1;
        }
    }

    private static int skip(String t, int i) {
        while (i < t.length()) {
            if (Character.isWhitespace(t.charAt(i))) {
                i++;
            } else if (t.startsWith("/*", i)) { //$NON-NLS-1$
                int q = t.indexOf("*/", i + 2); //$NON-NLS-1$
                i = q < 0 ? t.length() : q + 2;
            } else if (t.startsWith("<!--", i) || t.startsWith("-->", i)) { //$NON-NLS-1$ //$NON-NLS-2$
                i += t.charAt(i) == '<' ? 4 : 3;
            } else {
                break;
            }
        }
        return i;
    }

    private static int close(String t, int brace) {
        int depth = 0;
        for (int i = brace; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i;
            }
        }
        return t.length();
    }

    public ICSSModel getModel() {
        return model;
    }

    public CSSRuleList getCssRules() {
        return this;
    }

    public int getLength() {
        return rules.size();
    }

    /**
     * A negative index throws IndexOutOfBoundsException from List.get, where the DOM CSSRuleList
     * contract returns null for an index that is not valid.
     */
    public CSSRule item(int index) {
        return index < rules.size() ? rules.get(index) : null;
    }

    public String getHref() {
        return model.getBaseLocation();
    }

    public String getType() {
        return "text/css"; //$NON-NLS-1$
    }

    public boolean getDisabled() {
        return false;
    }

    /**
     * The argument is ignored and getDisabled stays false, whereas the DOM StyleSheet contract
     * lets setting disabled turn the sheet off.
     */
    public void setDisabled(boolean disabled) {
    }

    public Node getOwnerNode() {
        return null;
    }

    public StyleSheet getParentStyleSheet() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public MediaList getMedia() {
        return null;
    }

    public CSSRule getOwnerRule() {
        return null;
    }

    /**
     * Always throws, as does deleteRule below; the DOM CSSStyleSheet contract inserts or removes a
     * rule at the index.
     */
    public int insertRule(String rule, int index) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "edit the declarations"); //$NON-NLS-1$
    }

    public void deleteRule(int index) throws DOMException {
        throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "edit the declarations"); //$NON-NLS-1$
    }

    static class Rule extends CSSNodeImpl implements ICSSStyleRule, ICSSSelectorList {
        private final CSSStyleSheetImpl sheet;
        private final String selectorText;
        private final List<Selector> selectors = new ArrayList<Selector>();
        private final CSSStyleDeclarationImpl style;

        Rule(CSSStyleSheetImpl sheet, String t, int start, int brace, int close) {
            super(sheet, start, Math.min(close + 1, t.length()));
            this.sheet = sheet;
            sheet.source.nodes.add(this);
            selectorText = t.substring(start, brace).trim();
            for (String sel : selectorText.split(",")) { //$NON-NLS-1$
                if (sel.trim().length() > 0) {
                    selectors.add(new Selector(sel.trim()));
                }
            }
            style = new CSSStyleDeclarationImpl(sheet, sheet.source, this, brace + 1, close, sheet.model.getBaseLocation());
        }

        public ICSSSelectorList getSelectors() {
            return this;
        }

        public int getLength() {
            return selectors.size();
        }

        public ICSSSelector getSelector(int index) {
            return selectors.get(index);
        }

        public boolean match(Element element, String pseudoName) {
            for (Selector s : selectors) {
                if (s.match(element, pseudoName)) {
                    return true;
                }
            }
            return false;
        }

        public String getSelectorText() {
            return selectorText;
        }

        /**
         * Always throws, unlike the DOM CSSStyleRule contract, which parses the new text and
         * replaces the rule's selectors.
         */
        public void setSelectorText(String selectorText) throws DOMException {
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "selectors are read-only"); //$NON-NLS-1$
        }

        public CSSStyleDeclaration getStyle() {
            return style;
        }

        public short getType() {
            return STYLE_RULE;
        }

        public String getCssText() {
            return sheet.source.text().substring(start, end);
        }

        public void setCssText(String cssText) throws DOMException {
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "edit the declarations"); //$NON-NLS-1$
        }

        public CSSStyleSheet getParentStyleSheet() {
            return sheet;
        }

        public CSSRule getParentRule() {
            return null;
        }
    }

    /** A combinator between two simple selectors: ' ', '>' or '+'. */
    static class Combinator implements ICSSSelectorItem {
        final char kind;

        Combinator(char kind) {
            this.kind = kind;
        }

        public String getString() {
            return String.valueOf(kind);
        }
    }

    static class Simple implements ICSSSimpleSelector {
        final String text;
        String name = ""; //$NON-NLS-1$
        final List<String> ids = new ArrayList<String>();
        final List<String> classes = new ArrayList<String>();
        final List<String> attrs = new ArrayList<String>();
        final List<String> pseudos = new ArrayList<String>();

        Simple(String text) {
            this.text = text;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                int j = i + 1;
                if (c == '[') {
                    j = text.indexOf(']', i) < 0 ? text.length() : text.indexOf(']', i) + 1;
                    attrs.add(text.substring(i + 1, j - 1));
                    i = j;
                    continue;
                }
                while (j < text.length() && ".#[:".indexOf(text.charAt(j)) < 0) { //$NON-NLS-1$
                    j++;
                }
                String part = text.substring(c == '.' || c == '#' || c == ':' ? i + 1 : i, j);
                if (c == '.') {
                    classes.add(part);
                } else if (c == '#') {
                    ids.add(part);
                } else if (c == ':') {
                    pseudos.add(part.replace(":", "")); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    name = part;
                }
                i = j;
            }
        }

        public String getString() {
            return text;
        }

        public String getName() {
            return name;
        }

        public int getNumOfIDs() {
            return ids.size();
        }

        public String getID(int index) {
            return ids.get(index);
        }

        public int getNumOfClasses() {
            return classes.size();
        }

        public String getClass(int index) {
            return classes.get(index);
        }

        boolean match(Element e, String pseudo) {
            String tag = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
            if (name.length() > 0 && !"*".equals(name) && !name.equalsIgnoreCase(tag)) { //$NON-NLS-1$
                return false;
            }
            for (String id : ids) {
                if (!id.equals(e.getAttribute("id"))) { //$NON-NLS-1$
                    return false;
                }
            }
            String cls = " " + e.getAttribute("class") + " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            for (String c : classes) {
                if (cls.replaceAll("\\s", " ").indexOf(" " + c + " ") < 0) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    return false;
                }
            }
            for (String a : attrs) {
                int eq = a.indexOf('=');
                String an = (eq < 0 ? a : a.substring(0, eq)).replaceAll("[~|^$*]$", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
                // Every attribute operator is read as exact equality: for [class~=a] the name
                // becomes class and the whole value must equal a, where CSS selectors match one
                // word of the list, and |=, ^=, $=, *= by prefix, suffix or substring.
                if (!e.hasAttribute(an) || eq >= 0 && !e.getAttribute(an).equals(a.substring(eq + 1).replaceAll("[\"']", "").trim())) { //$NON-NLS-1$ //$NON-NLS-2$
                    return false;
                }
            }
            for (String p : pseudos) {
                // Apart from first-child, a pseudo-class matches only when it equals pseudoName,
                // so structural ones such as last-child never match, though CSS selectors match
                // them by the element's position.
                if (!p.equalsIgnoreCase(pseudo) && !"first-child".equalsIgnoreCase(p)) { //$NON-NLS-1$
                    return false;
                }
                if ("first-child".equalsIgnoreCase(p) && previous(e) != null) { //$NON-NLS-1$
                    return false;
                }
            }
            return true;
        }
    }

    static Element previous(Node n) {
        for (Node p = n.getPreviousSibling(); p != null; p = p.getPreviousSibling()) {
            if (p instanceof Element) {
                return (Element) p;
            }
        }
        return null;
    }

    static class Selector implements ICSSSelector {
        final List<ICSSSelectorItem> items = new ArrayList<ICSSSelectorItem>();
        int specificity;

        Selector(String text) {
            String[] tokens = text.replaceAll("\\s*([>+])\\s*", " $1 ").trim().split("\\s+"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            boolean wantSimple = true;
            for (String tok : tokens) {
                // A tilde is not read as a combinator: "a ~ b" yields a simple selector named ~
                // between two descendant combinators, so it matches no element, unlike the CSS
                // general sibling combinator.
                if (tok.equals(">") || tok.equals("+")) { //$NON-NLS-1$ //$NON-NLS-2$
                    items.add(new Combinator(tok.charAt(0)));
                    wantSimple = true;
                    continue;
                }
                if (!wantSimple) {
                    items.add(new Combinator(' '));
                }
                Simple s = new Simple(tok);
                specificity += s.ids.size() * 10000 + (s.classes.size() + s.attrs.size() + s.pseudos.size()) * 100
                        + (s.name.length() > 0 && !"*".equals(s.name) ? 1 : 0); //$NON-NLS-1$
                items.add(s);
                wantSimple = false;
            }
        }

        public int getLength() {
            return items.size();
        }

        public ICSSSelectorItem getItem(int index) {
            return items.get(index);
        }

        public int getSpecificity() {
            return specificity;
        }

        public boolean match(Element element, String pseudoName) {
            return match(element, items.size() - 1, pseudoName);
        }

        private boolean match(Element e, int idx, String pseudo) {
            if (e == null || idx < 0 || !(items.get(idx) instanceof Simple) || !((Simple) items.get(idx)).match(e, pseudo)) {
                return false;
            }
            if (idx == 0) {
                return true;
            }
            char kind = ((Combinator) items.get(idx - 1)).kind;
            if (kind == '+') {
                return match(previous(e), idx - 2, null);
            }
            for (Node p = e.getParentNode(); p instanceof Element; p = p.getParentNode()) {
                if (match((Element) p, idx - 2, null)) {
                    return true;
                }
                if (kind == '>') {
                    return false;
                }
            }
            return false;
        }
    }
}
