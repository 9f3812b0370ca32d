/*
 * Adds validation of a rule's user-defined properties on top of the CSS3 style checks, using a
 * lookup table chosen by the browser runtime version held in the application context. After the
 * inherited conflict check, it works out which HTML tags the rule's first selector reaches, by id,
 * class or element name. For each property it then warns when a tag does not support it, checks
 * the parts of the background, list-style, margin, padding and border shorthands, and warns when
 * the value is not in the table's allowed list. Lengths not given in pixels are flagged for
 * properties that the table lists under "pixel-values". Every finding is added as a warning, not
 * as an error.
 */
package com.nokia.css.properties.css31;

import com.nokia.css.util.CSSLookupFacade;
import com.nokia.css.util.CSSLookupTable;
import com.nokia.css.util.NWTApplContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.w3c.css.parser.CssSelectors;
import org.w3c.css.properties.css1.CssBackgroundAttachmentCSS2;
import org.w3c.css.properties.css1.CssBackgroundImageCSS2;
import org.w3c.css.properties.css1.CssBackgroundPositionCSS2;
import org.w3c.css.properties.css1.CssBackgroundRepeatCSS2;
import org.w3c.css.properties.css1.CssBorderBottom;
import org.w3c.css.properties.css1.CssBorderLeft;
import org.w3c.css.properties.css1.CssBorderRight;
import org.w3c.css.properties.css1.CssBorderTop;
import org.w3c.css.properties.css1.CssListStyle;
import org.w3c.css.properties.css1.CssListStyleImage;
import org.w3c.css.properties.css1.CssListStylePosition;
import org.w3c.css.properties.css1.CssListStyleType;
import org.w3c.css.properties.css1.CssMargin;
import org.w3c.css.properties.css1.CssMarginBottom;
import org.w3c.css.properties.css1.CssMarginLeft;
import org.w3c.css.properties.css1.CssMarginRight;
import org.w3c.css.properties.css1.CssMarginTop;
import org.w3c.css.properties.css1.CssProperty;
import org.w3c.css.properties.css21.CssBackgroundCSS21;
import org.w3c.css.properties.css3.Css3Style;
import org.w3c.css.properties.css3.CssPaddingBottomCSS3;
import org.w3c.css.properties.css3.CssPaddingCSS3;
import org.w3c.css.properties.css3.CssPaddingLeftCSS3;
import org.w3c.css.properties.css3.CssPaddingRightCSS3;
import org.w3c.css.properties.css3.CssPaddingTopCSS3;
import org.w3c.css.selectors.ClassSelector;
import org.w3c.css.selectors.IdSelector;
import org.w3c.css.selectors.Selector;
import org.w3c.css.selectors.TypeSelector;
import org.w3c.css.util.ApplContext;
import org.w3c.css.util.Warning;
import org.w3c.css.util.Warnings;
import org.w3c.css.values.CssLength;
import org.w3c.css.values.CssValue;

public class Css31Style extends Css3Style {
	/**
	 * Warning key used when a property's value is not in the table's supported list for that
	 * property.
	 */
	private static final String NOKIA_CSS_VALIDATION_VALUE = "ncvv";
	
	/**
	 * Warning key used when a property, or a part of a shorthand, is not supported for a tag.
	 */
	private static final String NOKIA_CSS_VALIDATION_PROP = "ncvp";
	
	//error key for  length values other than pixel
	private static final String NOKIA_CSS_VALIDATION_VALUE_LENGTH = "ncvvl";
	
	/**
	 * Runs the inherited CSS3 conflict checks first, then the table-driven checks; both write into
	 * the same warnings collection.
	 */
	@Override
	public void findConflicts(ApplContext ac, Warnings warnings, CssSelectors selector, CssSelectors[] allSelectors) {
		super.findConflicts(ac, warnings, selector, allSelectors);
		checkCssProperties(selector, warnings, ac);
	}
	
	/**
	 * Only the first selector of the rule decides which tags are checked. The method returns at
	 * once when getNAC gives null, so no table checks happen without that context.
	 */
	private void checkCssProperties(CssSelectors selector,Warnings warnings, ApplContext ac){
		NWTApplContext nac = ac.getNAC();
		if(nac == null){
			return;
		}
		// Starts empty. If the first selector is of another kind, or the id or class is unknown,
		// the per-tag loop below does nothing, but the value checks still run.
		List<String> htmlTags = new ArrayList<String>(0);
		List<Selector> selectors = selector.getSelectors();		
		if(selectors.size() > 0){
			Selector curSelector = selectors.get(0);
			if(curSelector instanceof IdSelector){
				// An id resolves to at most one tag. A class may resolve to several tags, and a
				// null result adds none.
				String tag = nac.getTagwithID(curSelector.toString());
				if(tag!=null){
					htmlTags.add(tag);
				}
			}else if(curSelector instanceof ClassSelector){
				Set<String> tags = nac.getTagsUsingClass(curSelector.toString());
				if(tags != null){
					htmlTags.addAll(tags);
				}
			}else if(curSelector instanceof TypeSelector){
				// The type selector's text is used directly as the tag name for the table lookup.
				htmlTags.add(curSelector.toString());
			}
		}		
		List<CssProperty> userDefinedProperties = selector.getUserDefinedProperties();		
		// The facade is picked per runtime version, and its getVersion text is quoted in every
		// warning this class adds.
		CSSLookupFacade facade = CSSLookupTable.getFacadeforRuntime(nac.getBrowserRuntimeVersion());
		for(CssProperty cssProperty : userDefinedProperties) {
			String propName = cssProperty.getPropertyName();  
			for(String htmlTag : htmlTags){
				// When the table has no entry for a tag, that tag is skipped silently.
				List<String> props = facade.getSupportedPropforElement(htmlTag);
				if(props==null){
					continue;
				}
				// A single "NIL" entry marks a tag the table does not cover. It yields the same
				// warning as an unsupported property, so every property on such a tag is warned.
				if(props.size()==1 && "NIL".equals(props.get(0))){
					//For html tag not in our list, make it a warning
					warnings.addWarning(new Warning(cssProperty,NOKIA_CSS_VALIDATION_PROP ,0,new String[]{propName,"<"+htmlTag+">","'"+facade.getVersion()+"'"}, ac));
				}else if(!props.contains(propName)){
					warnings.addWarning(new Warning(cssProperty,NOKIA_CSS_VALIDATION_PROP ,0,new String[]{propName,"<"+htmlTag+">","'"+facade.getVersion()+"'"}, ac));					
				}else{
					// Only properties that are supported for the tag are checked further, once per
					// tag.
					checkSpecialProperties(cssProperty, facade, htmlTag, props, warnings, ac);
				}
			}			
			// The value check runs once per property, whatever the tags, and compares toString
			// text. For example, if the table lists "block" and "none" for a property and the
			// value is "inline", one value warning is added.
			Object value = cssProperty.get();
			List<String> values = facade.getSupportedValuesforProperty(cssProperty.getPropertyName());
			if(values!=null){
				if(!values.contains(value.toString())){
					warnings.addWarning(new Warning(cssProperty,NOKIA_CSS_VALIDATION_VALUE ,0,new String[]{"'"+value+"'","'"+propName+"'","'"+facade.getVersion()+"'"}, ac));
				}
			}else{
				// With no value list, the check falls back to units. Background-position holds two
				// values, so it has its own check.
				if(cssProperty instanceof CssBackgroundPositionCSS2){
					checkBackgroundPosition((CssBackgroundPositionCSS2)cssProperty,facade,warnings,ac);
				}else{
					checkLengthValue(value, facade,cssProperty, warnings, ac);
				}
			}
		}
	}
	
	/**
	 * Called only when the property itself is supported for the tag. It checks each part of a
	 * shorthand that is present, and hands any property that is not background, list-style, margin
	 * or padding to the border checks.
	 */
	private void checkSpecialProperties(CssProperty cssProperty, CSSLookupFacade facade,String htmlTag,List<String> props,Warnings warnings, ApplContext ac){
		if(cssProperty instanceof CssBackgroundCSS21){
			CssBackgroundCSS21 background = (CssBackgroundCSS21)cssProperty;
			CssBackgroundAttachmentCSS2 attachment = background.getAttachment();
			if(attachment != null){
				// A background-attachment part is always warned, without consulting the tag's
				// supported list.
				warnings.addWarning(new Warning(attachment,NOKIA_CSS_VALIDATION_PROP,0,new String[]{attachment.getPropertyName(),"<"+htmlTag+">","'"+facade.getVersion()+"'"}, ac));
			}
			CssBackgroundImageCSS2 image = background.getImage();
			if(image != null){
				if(!props.contains(image.getPropertyName())){
					warnings.addWarning(new Warning(image,NOKIA_CSS_VALIDATION_PROP,0,new String[]{image.getPropertyName(),"<"+htmlTag+">","'"+facade.getVersion()+"'"}, ac));
				}
			}
			CssBackgroundPositionCSS2 position = background.getPosition();
			if(position!=null){
				if(!props.contains(position.getPropertyName())){
					warnings.addWarning(new Warning(position,NOKIA_CSS_VALIDATION_PROP,0,new String[]{position.getPropertyName(),"<"+htmlTag+">","'"+facade.getVersion()+"'"}, ac));
				}else{
					// A position part that is supported still goes through the pixel check for
					// both of its values.
					checkBackgroundPosition(position, facade, warnings, ac);
				}
			}
			CssBackgroundRepeatCSS2 repeat = background.getRepeat();
			if(repeat!=null){				
				if(!props.contains(repeat.getPropertyName())){
					warnings.addWarning(new Warning(repeat,NOKIA_CSS_VALIDATION_PROP,0,new String[]{repeat.getPropertyName(),"<"+htmlTag+">","'"+facade.getVersion()+"'"}, ac));
				}
			}
		}else if(cssProperty instanceof CssListStyle){
			// The image and position parts are always warned. The type part is only checked
			// against its value list, and that warning is reported against the list-style
			// shorthand.
			CssListStyle listStyle = (CssListStyle)cssProperty;
			CssListStyleImage image = listStyle.getListStyleImage();
			if(image!=null){
				warnings.addWarning(new Warning(image,NOKIA_CSS_VALIDATION_PROP,0,new String[]{image.getPropertyName(),"<"+htmlTag+">","'"+facade.getVersion()+"'"}, ac));
			}
			CssListStylePosition position = listStyle.getListStylePosition();
			if(position!=null){
				warnings.addWarning(new Warning(position,NOKIA_CSS_VALIDATION_PROP,0,new String[]{position.getPropertyName(),"<"+htmlTag+">","'"+facade.getVersion()+"'"}, ac));
			}
			CssListStyleType type = listStyle.getListStyleType();
			if(type!=null){
				List<String> values = facade.getSupportedValuesforProperty(type.getPropertyName());
				if(values!=null){
					if(!values.contains(type.get().toString())){
						warnings.addWarning(new Warning(cssProperty,NOKIA_CSS_VALIDATION_VALUE ,0,new String[]{"'"+type.get().toString()+"'","'"+type.getPropertyName()+"'","'"+facade.getVersion()+"'"}, ac));
					}
				}
			}
		}else if(cssProperty instanceof CssMargin){
			// Each side is checked on its own, so a margin with several em values can add several
			// length warnings. All of them use the shorthand's own name, so "margin" itself must
			// be in "pixel-values" for any of them to fire.
			CssMargin margin = (CssMargin)cssProperty;
			CssMarginLeft mLeft = margin.getLeft();
			if(mLeft!=null){
				Object value = mLeft.get();
				checkLengthValue(value, facade, margin, warnings, ac);
			}
			CssMarginRight mRight = margin.getRight();
			if(mRight!=null){
				Object value = mRight.get();
				checkLengthValue(value, facade, margin, warnings, ac);				
			}
			CssMarginTop mTop = margin.getTop();
			if(mTop!=null){
				Object value = mTop.get();
				checkLengthValue(value, facade, margin, warnings, ac);
			}
			CssMarginBottom mBottom = margin.getBottom();
			if(mBottom!=null){
				Object value = mBottom.get();
				checkLengthValue(value, facade, margin, warnings, ac);				
			}
		}else if(cssProperty instanceof CssPaddingCSS3){
			// Works like the margin branch, with each present side checked against the padding
			// shorthand's name.
			CssPaddingCSS3 padding =(CssPaddingCSS3) cssProperty;
			CssPaddingLeftCSS3 pLeft = padding.getLeft();
			if(pLeft != null){
				Object value = pLeft.get();
				checkLengthValue(value, facade, cssProperty, warnings, ac);
			}
			CssPaddingRightCSS3 pRight = padding.getRight();
			if(pRight != null){
				Object value = pRight.get();
				checkLengthValue(value, facade, cssProperty, warnings, ac);
			}
			CssPaddingTopCSS3 pTop = padding.getTop();
			if(pTop != null){
				Object value = pTop.get();
				checkLengthValue(value, facade, cssProperty, warnings, ac);
			}
			CssPaddingBottomCSS3 pBottom = padding.getBottom();
			if(pBottom != null){
				Object value = pBottom.get();
				checkLengthValue(value, facade, cssProperty, warnings, ac);
			}
		}else{
			// Properties that are not border sides pass through checkBorderproperties with no
			// effect.
			checkBorderproperties(cssProperty, facade, htmlTag, warnings, ac);
		}
		
	}

	/**
	 * For each border side shorthand, the style is checked against the "border-style" value list
	 * and the width goes through the pixel rule under the side's own property name.
	 */
	private void checkBorderproperties(CssProperty cssProperty,
			CSSLookupFacade facade, String htmlTag, Warnings warnings, ApplContext ac) {
		
		// Fetched once for all four sides. If it is null, the style checks are skipped but the
		// width checks still run.
		List<String> borderValues = facade.getSupportedValuesforProperty("border-style");
		
		if(cssProperty instanceof CssBorderTop){
			CssBorderTop borderTop = (CssBorderTop) cssProperty;
			String styleVal = borderTop.getStyle();
			
			if(styleVal!=null && borderValues!=null && !borderValues.contains(styleVal)){
				warnings.addWarning(new Warning(
						cssProperty, NOKIA_CSS_VALIDATION_VALUE, 0, new String[] {
								"'" + styleVal + "'",
								"'" + borderTop.getPropertyName() + "'",
								"'" + facade.getVersion() + "'" }, ac));
			}			
			
			// The width may be a keyword. checkLengthValue ignores anything that is not a
			// CssLength, so only explicit lengths are judged.
			CssValue width = borderTop.getWidth();			
			checkLengthValue(width, facade, cssProperty, warnings, ac);
			
		}else if(cssProperty instanceof CssBorderBottom){
			
			CssBorderBottom borderBottom = (CssBorderBottom) cssProperty;
			String styleVal = borderBottom.getStyle();
			
			if(styleVal!=null && borderValues!=null && !borderValues.contains(styleVal)){
				warnings.addWarning(new Warning(
						cssProperty, NOKIA_CSS_VALIDATION_VALUE, 0, new String[] {
								"'" + styleVal + "'",
								"'" + borderBottom.getPropertyName() + "'",
								"'" + facade.getVersion() + "'" }, ac));
			}		
			
			CssValue width = borderBottom.getWidth();			
			checkLengthValue(width, facade, cssProperty, warnings, ac);
			
		}else if(cssProperty instanceof CssBorderLeft){
			
			CssBorderLeft borderLeft = (CssBorderLeft) cssProperty;
			String styleVal = borderLeft.getStyle();
			
			if(styleVal!=null && borderValues!=null && !borderValues.contains(styleVal)){
				warnings.addWarning(new Warning(
						cssProperty, NOKIA_CSS_VALIDATION_VALUE, 0, new String[] {
								"'" + styleVal + "'",
								"'" + borderLeft.getPropertyName() + "'",
								"'" + facade.getVersion() + "'" }, ac));
			}	
			
			CssValue width = borderLeft.getWidth();			
			checkLengthValue(width, facade, cssProperty, warnings, ac);
			
		}else if(cssProperty instanceof CssBorderRight){
			
			CssBorderRight borderRight = (CssBorderRight) cssProperty;
			String styleVal = borderRight.getStyle();
			
			if(styleVal!=null && borderValues!=null && !borderValues.contains(styleVal)){
				warnings.addWarning(new Warning(
						cssProperty, NOKIA_CSS_VALIDATION_VALUE, 0, new String[] {
								"'" + styleVal + "'",
								"'" + borderRight.getPropertyName() + "'",
								"'" + facade.getVersion() + "'" }, ac));
			}	
			
			CssValue width = borderRight.getWidth();			
			checkLengthValue(width, facade, cssProperty, warnings, ac);
		}		
		
	}

	/**
	 * Warns only when all three hold: the value is a CssLength, its unit is not pixel, and the
	 * property's name is in the table's "pixel-values" list. Keywords and null pass silently. For
	 * example, "width: 2em" warns only if "width" is listed.
	 */
	private void checkLengthValue(Object value,CSSLookupFacade facade, CssProperty cssProperty,Warnings warnings,
			ApplContext ac) {
		
		if(value instanceof CssLength){
			CssLength length = (CssLength) value;
			if(!isPixelUnit(length)){
				List<String> props = facade.getSupportedValuesforProperty("pixel-values");
				if(props != null && props.contains(cssProperty.getPropertyName())){
					warnings.addWarning(new Warning(cssProperty,NOKIA_CSS_VALIDATION_VALUE_LENGTH ,0,new String[]{"'"+cssProperty.getPropertyName()+"'","'"+facade.getVersion()+"'"}, ac));
				}
			}
		}
	}

	/**
	 * Unlike checkLengthValue, this does not consult "pixel-values": any non-pixel length in
	 * either value warns. So "10px 2em" adds one warning and "1em 2em" adds two, both under the
	 * same property name.
	 */
	private void checkBackgroundPosition(CssBackgroundPositionCSS2 cssProperty, CSSLookupFacade facade, Warnings warnings, ApplContext ac){
		CssValue firstValue = cssProperty.getFirst();
		if(firstValue instanceof CssLength){
			if(!isPixelUnit((CssLength)firstValue)){
				warnings.addWarning(new Warning(cssProperty,NOKIA_CSS_VALIDATION_VALUE_LENGTH ,0,new String[]{"'"+cssProperty.getPropertyName()+"'","'"+facade.getVersion()+"'"}, ac));
			}
		}
		CssValue secondValue = cssProperty.getSecond();
		if(secondValue instanceof CssLength){
			if(!isPixelUnit((CssLength)secondValue)){
				warnings.addWarning(new Warning(cssProperty,NOKIA_CSS_VALIDATION_VALUE_LENGTH ,0,new String[]{"'"+cssProperty.getPropertyName()+"'","'"+facade.getVersion()+"'"}, ac));
			}
		}
	}
	
	/**
	 * gets the units of the number
	 * if the unit is a pixel unit then true is returned else false is returned
	 * for value 0 one checks if its unit is pt
	 * @param cssLength
	 * @return true if pixel unit
	 * @return false otherwise
	 */
	private boolean isPixelUnit(CssLength cssLength) {
		String unit = cssLength.getUnit();
		// A pt length passes only when its text is exactly "0", so "3pt" fails. Every other unit
		// except px, such as em or mm, returns false.
		if("pt".equals(unit) && "0".equals(cssLength.toString())) return true;
		if("px".equals(unit)) return true;
		return false;
	}
}
