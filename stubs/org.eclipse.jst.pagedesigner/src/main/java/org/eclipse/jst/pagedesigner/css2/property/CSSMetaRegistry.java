// Stand-in for CSSMetaRegistry of JSF Tools' Web Page Editor: the metas of the CSS properties the
// designer draws, with the HTML defaults of block, list, bold and italic tags.
package org.eclipse.jst.pagedesigner.css2.property;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.font.ICSSFont;
import org.eclipse.jst.pagedesigner.css2.value.Length;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.css.core.internal.document.CSSValueImpl;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSValue;

public class CSSMetaRegistry {
    private static CSSMetaRegistry instance;
    private final Map<String, ICSSPropertyMeta> metas = new HashMap<String, ICSSPropertyMeta>();

    public static CSSMetaRegistry getInstance() {
        if (instance == null) {
            instance = new CSSMetaRegistry();
        }
        return instance;
    }

    private CSSMetaRegistry() {
        String[] borderStyles = { "none", "hidden", "dotted", "dashed", "solid", "double", "groove", "ridge", "inset", "outset" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
        for (String side : new String[] { "top", "right", "bottom", "left" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            metas.put("margin-" + side, new LengthMeta(false, new Length(0, false))); //$NON-NLS-1$
            metas.put("padding-" + side, new LengthMeta(false, new Length(0, false)) { //$NON-NLS-1$
                protected String[] getKeywordValues() {
                    return new String[0];
                }

                public Object calculateHTMLAttributeOverride(Element element, String tag, String name, ICSSStyle style) {
                    return "padding-left".equals(name) && tag.matches("(?i)ul|ol") ? new Length(40, false) : null; //$NON-NLS-1$ //$NON-NLS-2$
                }
            });
            metas.put("border-" + side + "-width", new LengthMeta(false, new Length(3, false)) { //$NON-NLS-1$ //$NON-NLS-2$
                public Object calculateCSSValueResult(CSSValue value, String name, ICSSStyle style) {
                    int k = Arrays.asList("thin", "medium", "thick").indexOf(value.getCssText().trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    return k >= 0 ? new Length(1 + 2 * k, false) : super.calculateCSSValueResult(value, name, style);
                }

                protected String[] getKeywordValues() {
                    return new String[0];
                }
            });
            metas.put("border-" + side + "-style", new KeywordMeta(false, "none", borderStyles)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            metas.put("border-" + side + "-color", new ColorMeta(false, NOT)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        metas.put("width", new LengthMeta(false, "auto")); //$NON-NLS-1$ //$NON-NLS-2$
        metas.put("height", new LengthMeta(false, "auto")); //$NON-NLS-1$ //$NON-NLS-2$
        metas.put("color", new ColorMeta(true, new RGB(0, 0, 0))); //$NON-NLS-1$
        metas.put("background-color", new ColorMeta(false, NOT)); //$NON-NLS-1$
        metas.put("background-image", new ImageMeta()); //$NON-NLS-1$
        metas.put("background-repeat", new KeywordMeta(false, "repeat", "repeat", "repeat-x", "repeat-y", "no-repeat")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        metas.put("display", new KeywordMeta(false, "inline", "inline", "block", "inline-block", "list-item", "none", "table", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
                "table-row", "table-cell")); //$NON-NLS-1$ //$NON-NLS-2$
        metas.put("overflow", new KeywordMeta(false, "visible", "visible", "hidden", "scroll", "auto")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        metas.put("position", new KeywordMeta(false, "static", "static", "relative", "absolute", "fixed")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        metas.put("text-align", new KeywordMeta(true, NOT, "left", "right", "center", "justify")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        metas.put("font-style", new KeywordMeta(true, "normal", "normal", "italic", "oblique")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        metas.put("font-weight", new KeywordMeta(true, Integer.valueOf(400), "normal", "bold", "bolder", "lighter")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        metas.put("font-family", new KeywordMeta(true, NOT)); //$NON-NLS-1$
        metas.put("font-size", new LengthMeta(true, new Length(16, false)) { //$NON-NLS-1$
            public int getPercentageType() {
                return PERCENTAGE_FONT;
            }

            protected ICSSFont getBaseFont(ICSSStyle style) {
                return style.getParentStyle().getCSSFont();
            }

            protected String[] getKeywordValues() {
                return new String[0];
            }
        });
    }

    public ICSSPropertyMeta getMeta(String propertyName) {
        return metas.get(propertyName);
    }

    static final String NOT = ICSSPropertyMeta.NOT_SPECIFIED;
    static final List<String> BLOCK_TAGS = Arrays.asList("html", "body", "div", "p", "h1", "h2", "h3", "h4", "h5", "h6", "ul", "ol", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
            "dl", "dt", "dd", "form", "fieldset", "table", "tr", "pre", "blockquote", "address", "center", "hr", "header", "footer", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$
            "section", "nav", "article", "aside"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /** Keyword values; font-weight keywords become 400/700, numbers stay numbers. HTML tags give display, weight and style. */
    static class KeywordMeta extends CSSPropertyMeta {
        private final String[] keywords;

        KeywordMeta(boolean inherit, Object initial, String... keywords) {
            super(inherit, initial);
            this.keywords = keywords;
        }

        protected String[] getKeywordValues() {
            return keywords;
        }

        public Object calculateCSSValueResult(CSSValue value, String name, ICSSStyle style) {
            String text = value.getCssText().trim();
            if ("font-weight".equals(name)) { //$NON-NLS-1$
                Object parent = style.getParentStyle() == null ? null : style.getParentStyle().getStyleProperty(name);
                int p = parent instanceof Integer ? (Integer) parent : 400;
                return text.matches("[1-9]00") ? Integer.valueOf(text) : "bold".equals(text) ? Integer.valueOf(700) //$NON-NLS-1$ //$NON-NLS-2$
                        : "bolder".equals(text) ? Integer.valueOf(Math.min(900, p + 300)) //$NON-NLS-1$
                        : "lighter".equals(text) ? Integer.valueOf(Math.max(100, p - 300)) : Integer.valueOf(400); //$NON-NLS-1$
            }
            return keywords.length == 0 ? text : super.calculateCSSValueResult(value, name, style);
        }

        public Object calculateHTMLAttributeOverride(Element element, String tag, String name, ICSSStyle style) {
            tag = tag.toLowerCase();
            if ("display".equals(name)) { //$NON-NLS-1$
                return "li".equals(tag) ? "list-item" : BLOCK_TAGS.contains(tag) ? "block" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        : tag.matches("head|script|style|title|meta|link") ? "none" : null; //$NON-NLS-1$ //$NON-NLS-2$
            }
            if ("font-weight".equals(name) && tag.matches("b|strong|h[1-6]|th")) { //$NON-NLS-1$ //$NON-NLS-2$
                return Integer.valueOf(700);
            }
            if ("font-style".equals(name) && tag.matches("i|em|cite|var")) { //$NON-NLS-1$ //$NON-NLS-2$
                return "italic"; //$NON-NLS-1$
            }
            return null;
        }
    }

    /** Colours: names, #rgb, #rrggbb and rgb(r, g, b) give an RGB; transparent gives NOT_SPECIFIED. */
    static class ColorMeta extends KeywordMeta {
        private static final Object[][] NAMES = { { "black", 0x000000 }, { "silver", 0xC0C0C0 }, { "gray", 0x808080 }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                { "white", 0xFFFFFF }, { "maroon", 0x800000 }, { "red", 0xFF0000 }, { "purple", 0x800080 }, { "fuchsia", 0xFF00FF }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                { "green", 0x008000 }, { "lime", 0x00FF00 }, { "olive", 0x808000 }, { "yellow", 0xFFFF00 }, { "navy", 0x000080 }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                { "blue", 0x0000FF }, { "teal", 0x008080 }, { "aqua", 0x00FFFF }, { "orange", 0xFFA500 } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        ColorMeta(boolean inherit, Object initial) {
            super(inherit, initial);
        }

        public Object calculateCSSValueResult(CSSValue value, String name, ICSSStyle style) {
            String t = value.getCssText().trim().toLowerCase();
            for (Object[] n : NAMES) {
                if (n[0].equals(t)) {
                    int c = (Integer) n[1];
                    return new RGB(c >> 16, (c >> 8) & 0xFF, c & 0xFF);
                }
            }
            try {
                if (t.matches("#[0-9a-f]{3}")) { //$NON-NLS-1$
                    t = "#" + t.charAt(1) + t.charAt(1) + t.charAt(2) + t.charAt(2) + t.charAt(3) + t.charAt(3); //$NON-NLS-1$
                }
                if (t.matches("#[0-9a-f]{6}")) { //$NON-NLS-1$
                    int c = Integer.parseInt(t.substring(1), 16);
                    return new RGB(c >> 16, (c >> 8) & 0xFF, c & 0xFF);
                }
                if (t.startsWith("rgb(") && t.endsWith(")")) { //$NON-NLS-1$ //$NON-NLS-2$
                    String[] p = t.substring(4, t.length() - 1).split(","); //$NON-NLS-1$
                    int[] c = new int[3];
                    for (int i = 0; i < 3; i++) {
                        String s = p[i].trim();
                        c[i] = s.endsWith("%") ? Math.round(Float.parseFloat(s.substring(0, s.length() - 1)) * 2.55f) : Integer.parseInt(s); //$NON-NLS-1$
                        c[i] = Math.max(0, Math.min(255, c[i]));
                    }
                    return new RGB(c[0], c[1], c[2]);
                }
            } catch (RuntimeException e) {
                // not a colour
            }
            return NOT;
        }

        public Object calculateHTMLAttributeOverride(Element element, String tag, String name, ICSSStyle style) {
            return null;
        }
    }

    /** url(...) gives the image it names, resolved against the file that declares it; "none" gives "none". */
    static class ImageMeta extends KeywordMeta {
        private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

        ImageMeta() {
            super(false, "none", "none"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        public Object calculateCSSValueResult(CSSValue value, String name, ICSSStyle style) {
            String t = value.getCssText().trim();
            if (!t.startsWith("url(") || !(value instanceof CSSValueImpl) || ((CSSValueImpl) value).getBaseLocation() == null) { //$NON-NLS-1$
                return "none"; //$NON-NLS-1$
            }
            String ref = t.substring(4, t.lastIndexOf(')') < 0 ? t.length() : t.lastIndexOf(')')).replaceAll("[\"']", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
            if (ref.contains(":")) { //$NON-NLS-1$
                return NOT; // remote or absolute URLs are not fetched
            }
            IPath base = new Path(((CSSValueImpl) value).getBaseLocation()).removeLastSegments(1);
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(ref.startsWith("/") ? new Path(ref) : base.append(ref)); //$NON-NLS-1$
            if (file.getLocation() == null || !file.exists()) {
                return NOT;
            }
            File f = file.getLocation().toFile();
            String key = f.getPath() + '@' + f.lastModified();
            Image image = IMAGES.get(key);
            if (image == null) {
                try {
                    image = new Image(Display.getCurrent(), f.getPath());
                } catch (SWTException e) {
                    return NOT;
                }
                IMAGES.put(key, image);
            }
            return image;
        }
    }
}
