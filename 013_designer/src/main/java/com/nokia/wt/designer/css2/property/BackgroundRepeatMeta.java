/*
 * Resolves the background-repeat CSS property to one of four keyword strings and never derives a
 * value from HTML attributes. Any unrecognized or null text falls back to the first keyword,
 * "repeat". The static keyword array is shared by the instance resolver and by a static index
 * lookup, so its order fixes both the returned string and the index.
 */
package com.nokia.wt.designer.css2.property;

import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.property.CSSPropertyMeta;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSValue;

public class BackgroundRepeatMeta extends CSSPropertyMeta
{

    public BackgroundRepeatMeta()
    {
        super(false, "repeat");
    }
    private static final String _keywords[] = {"repeat", "repeat-x", "repeat-y", "no-repeat"};

    public static String[] getKeywords()
    {
        return _keywords;
    }

    protected String[] getKeywordValues()
    {
        return _keywords;
    }

    /**
     * Compares the trimmed CSS text with each keyword; for example " repeat-y " yields "repeat-y",
     * while "space" falls through to "repeat".
     */
    public Object calculateCSSValueResult(CSSValue cssvalue , String propertyName, ICSSStyle style)
    {
        String text = cssvalue.getCssText();
        for(int i = 0; i < _keywords.length; i++)
        {
            if(text != null && _keywords[i].equals(text.trim()))
                return _keywords[i];
        }

        return _keywords[0];
    }

    public Object calculateHTMLAttributeOverride(Element element, String htmltag, String propertyName, ICSSStyle style)
    {
        return null;
    }

    /**
     * Returns the value's position in the keyword array, so "no-repeat" gives 3, while null or
     * "bogus" gives 0, the same as "repeat".
     */
    public static int getIndexforValue(Object prop)
    {
        if(prop == null)
            return 0;
        for(int i = 0; i < _keywords.length; i++)
        {
            if(_keywords[i].equals(prop.toString().trim()))
                return i;
        }

        return 0;
    }
}
