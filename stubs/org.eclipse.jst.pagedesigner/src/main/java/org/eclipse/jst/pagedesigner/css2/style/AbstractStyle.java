// Stand-in for AbstractStyle of JSF Tools' Web Page Editor: the computed style of an element, from its
// style attribute, the matching rules of its style sheets (by specificity, then order), its tag,
// its parent style and the initial values. Margin, padding, border and background shorthands count.
// It also serves the element's inline declarations (ElementCSSInlineStyle).
package org.eclipse.jst.pagedesigner.css2.style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.font.CSSFont;
import org.eclipse.jst.pagedesigner.css2.font.ICSSFont;
import org.eclipse.jst.pagedesigner.css2.property.CSSMetaRegistry;
import org.eclipse.jst.pagedesigner.css2.property.ICSSPropertyMeta;
import org.eclipse.jst.pagedesigner.ui.preferences.PDPreferences;
import org.eclipse.wst.css.core.internal.document.CSSStyleDeclarationImpl;
import org.eclipse.wst.css.core.internal.document.CSSValueImpl;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSSelectorList;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleRule;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSStyleSheet;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.ElementCSSInlineStyle;

public class AbstractStyle implements ICSSStyle, INodeAdapter, ElementCSSInlineStyle {
    private static final String[] SIDES = { "top", "right", "bottom", "left" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    private final Element element;
    private final PDPreferences prefs;
    private ICSSStyle parentStyle;
    private AbstractStyle root;
    private final Map<String, Object> values = new HashMap<String, Object>();
    private CSSStyleDeclarationImpl inline;
    private List<CSSStyleDeclaration> rules;

    /** element null: the root, which has only initial values. */
    public AbstractStyle(Element element, PDPreferences prefs) {
        this.element = element;
        this.prefs = prefs;
    }

    /** The metas the values are computed with. */
    protected ICSSPropertyMeta getPropertyMeta(String name) {
        return CSSMetaRegistry.getInstance().getMeta(name);
    }

    /** The style sheets whose rules apply to the element. */
    protected List getStyleSheets() {
        // This stub gives no style sheets, so matchedRules always ends empty and a value comes
        // only from the style attribute, tag overrides, the parent and initial values; the
        // editor's own class also applies the rules of the page's style sheets.
        return Collections.EMPTY_LIST;
    }

    public Object getStyleProperty(String name) {
        if (!values.containsKey(name)) {
            values.put(name, compute(name));
        }
        return values.get(name);
    }

    private Object compute(String name) {
        ICSSPropertyMeta meta = getPropertyMeta(name);
        CSSValue value = element == null ? null : getDeclared(name);
        boolean inherit = value != null ? value.getCssValueType() == CSSValue.CSS_INHERIT : meta != null && meta.isInherited();
        if (value != null && !inherit) {
            return meta == null ? value.getCssText() : meta.calculateCSSValueResult(value, name, this);
        }
        if (value == null && meta != null && element != null) {
            Object o = meta.calculateHTMLAttributeOverride(element, element.getNodeName(), name, this);
            if (o != null) {
                return o;
            }
        }
        if (inherit && element != null) {
            return getParentStyle().getStyleProperty(name);
        }
        return meta == null ? ICSSPropertyMeta.NOT_SPECIFIED : meta.getInitialValue(name, this);
    }

    private CSSValue getDeclared(String name) {
        CSSValue v = find(name);
        for (int i = 0; v == null && i < 4; i++) {
            if (name.equals("margin-" + SIDES[i]) || name.equals("padding-" + SIDES[i])) { //$NON-NLS-1$ //$NON-NLS-2$
                v = box(name.substring(0, name.indexOf('-')), i);
            } else if (name.startsWith("border-" + SIDES[i] + '-')) { //$NON-NLS-1$
                String kind = name.substring(name.lastIndexOf('-') + 1);
                v = box("border-" + kind, i); //$NON-NLS-1$
                v = v != null ? v : part(find("border-" + SIDES[i]), kind); //$NON-NLS-1$
                v = v != null ? v : part(find("border"), kind); //$NON-NLS-1$
            }
        }
        if (v == null && name.startsWith("background-")) { //$NON-NLS-1$
            v = part(find("background"), name.substring(11)); //$NON-NLS-1$
        }
        return v;
    }

    /** The side'th value of a 1-4 value shorthand. */
    private CSSValue box(String shorthand, int side) {
        CSSValue v = find(shorthand);
        if (v == null) {
            return null;
        }
        String[] t = tokens(v.getCssText());
        int[][] pick = { { 0, 0, 0, 0 }, { 0, 1, 0, 1 }, { 0, 1, 2, 1 }, { 0, 1, 2, 3 } };
        return t.length == 0 ? null : value(t[pick[Math.min(t.length, 4) - 1][side]], v);
    }

    /** The width, style or color (border) or color, image or repeat (background) part of a shorthand. */
    private CSSValue part(CSSValue v, String kind) {
        if (v == null) {
            return null;
        }
        for (String t : tokens(v.getCssText())) {
            String k = t.startsWith("url(") ? "image" : t.matches("repeat|repeat-x|repeat-y|no-repeat") ? "repeat" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    : t.matches("none|hidden|dotted|dashed|solid|double|groove|ridge|inset|outset") ? "style" //$NON-NLS-1$ //$NON-NLS-2$
                    : t.matches("[-+.0-9].*|thin|medium|thick") ? "width" : "color"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (k.equals(kind) && !("none".equals(t) && v.getCssText().contains("url("))) { //$NON-NLS-1$ //$NON-NLS-2$
                return value(t, v);
            }
        }
        return null;
    }

    private static CSSValue value(String text, CSSValue from) {
        return new CSSValueImpl(text, from instanceof CSSValueImpl ? ((CSSValueImpl) from).getBaseLocation() : null);
    }

    private static String[] tokens(String text) {
        List<String> out = new ArrayList<String>();
        int depth = 0;
        StringBuilder cur = new StringBuilder();
        for (char c : (text + ' ').toCharArray()) {
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (Character.isWhitespace(c) && depth == 0) {
                if (cur.length() > 0) {
                    out.add(cur.toString());
                }
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        return out.toArray(new String[out.size()]);
    }

    /** The declared value: inline first, then the rules from the strongest. */
    private CSSValue find(String name) {
        CSSValue v = getDeclaration().getPropertyCSSValue(name);
        List<CSSStyleDeclaration> decls = matchedRules();
        for (int i = decls.size() - 1; v == null && i >= 0; i--) {
            v = decls.get(i).getPropertyCSSValue(name);
        }
        return v;
    }

    private List<CSSStyleDeclaration> matchedRules() {
        if (rules == null) {
            final List<Object[]> found = new ArrayList<Object[]>();
            for (Object sheet : getStyleSheets()) {
                CSSRuleList list = sheet instanceof ICSSStyleSheet ? ((ICSSStyleSheet) sheet).getCssRules() : null;
                for (int i = 0; list != null && i < list.getLength(); i++) {
                    CSSRule rule = list.item(i);
                    if (rule instanceof ICSSStyleRule) {
                        ICSSSelectorList selectors = ((ICSSStyleRule) rule).getSelectors();
                        int best = -1;
                        for (int j = 0; j < selectors.getLength(); j++) {
                            if (selectors.getSelector(j).match(element, null)) {
                                best = Math.max(best, selectors.getSelector(j).getSpecificity());
                            }
                        }
                        if (best >= 0) {
                            found.add(new Object[] { Integer.valueOf(best), Integer.valueOf(found.size()), ((ICSSStyleRule) rule).getStyle() });
                        }
                    }
                }
            }
            Collections.sort(found, (a, b) -> a[0].equals(b[0]) ? (Integer) a[1] - (Integer) b[1] : (Integer) a[0] - (Integer) b[0]);
            rules = new ArrayList<CSSStyleDeclaration>();
            for (Object[] f : found) {
                rules.add((CSSStyleDeclaration) f[2]);
            }
        }
        return rules;
    }

    /** The declarations of the element's style attribute; setting one writes the attribute. */
    public CSSStyleDeclaration getDeclaration() {
        if (inline == null && element != null) {
            inline = CSSStyleDeclarationImpl.createInline(element,
                    element instanceof IDOMNode && ((IDOMNode) element).getModel() != null ? ((IDOMNode) element).getModel().getBaseLocation() : null);
        }
        return inline;
    }

    public CSSStyleDeclaration getStyle() {
        return getDeclaration();
    }

    public String getDisplay() {
        return String.valueOf(getStyleProperty("display")); //$NON-NLS-1$
    }

    public Object getBackgroundColor() {
        return getStyleProperty("background-color"); //$NON-NLS-1$
    }

    public Object getColor() {
        return getStyleProperty("color"); //$NON-NLS-1$
    }

    public ICSSFont getCSSFont() {
        return new CSSFont(this);
    }

    public void setParentStyle(ICSSStyle parent) {
        if (parent != parentStyle) {
            parentStyle = parent;
            values.clear();
        }
    }

    /** The parent element's style, else a root style of initial values (the root is its own parent). */
    public ICSSStyle getParentStyle() {
        if (parentStyle != null) {
            return parentStyle;
        }
        Node parent = element == null ? null : element.getParentNode();
        Object style = parent instanceof Element && parent instanceof INodeNotifier ? ((INodeNotifier) parent).getAdapterFor(ICSSStyle.class) : null;
        if (style instanceof ICSSStyle) {
            return (ICSSStyle) style;
        }
        if (element == null) {
            return this;
        }
        if (root == null) {
            root = new AbstractStyle(null, prefs) {
                protected ICSSPropertyMeta getPropertyMeta(String name) {
                    return AbstractStyle.this.getPropertyMeta(name);
                }
            };
        }
        return root;
    }

    public void reset() {
        values.clear();
        inline = null;
        rules = null;
    }

    public boolean isAdapterForType(Object type) {
        return type == ICSSStyle.class || type == ElementCSSInlineStyle.class;
    }

    public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
        reset();
    }
}
