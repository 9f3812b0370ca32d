/*
 * Shows and edits the CSS style of one selected DOM node in a scrolling form with eight
 * collapsible sections: font, background, block, margin, padding, border style, border width and
 * border color. Reading runs from setInput or refresh through updateView. That fetches the node's
 * ICSSStyle adapter once and hands it to a per-section updater, which prefers the text of the
 * inline declaration, falls back to the computed value, fills the field with setTextWithoutUpdate,
 * and then runs a validator that adds or removes a warning in the form's message manager. Writing
 * runs the other way: a field's apply listener builds a one-entry map of property name to text and
 * passes it to executeStyleChange. That runs an S40ChangeStyleCommand on the element and resets
 * the style adapter. The constructor must finish before any update runs, because the section
 * builders are what assign the field objects that the updaters, validators and listeners reach
 * through instance fields.
 */
package com.nokia.wt.designer.properties;

import com.nokia.wt.designer.Activator;
import com.nokia.wt.designer.parts.S40ChangeStyleCommand;
import com.nokia.wt.designer.utils.ResourceUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.DialogField;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.IDialogFieldApplyListener;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.StringDialogField;
import org.eclipse.jst.jsf.common.ui.internal.dialogfield.StyleComboDialogField;
import org.eclipse.jst.jsf.common.ui.internal.utils.StyleCombo;
import org.eclipse.jst.pagedesigner.css2.ICSSStyle;
import org.eclipse.jst.pagedesigner.css2.property.ICSSPropertyMeta;
import org.eclipse.jst.pagedesigner.css2.style.AbstractStyle;
import org.eclipse.jst.pagedesigner.css2.value.Length;
import org.eclipse.jst.pagedesigner.ui.dialogs.DialogsMessages;
import org.eclipse.jst.pagedesigner.ui.dialogs.IStyleConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.eclipse.wst.common.ui.internal.viewers.ResourceFilter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;

/**
 * Viewer whose input is a DOM node and whose control is a scrolled form; it exposes no selection,
 * so it only displays and edits its one input.
 */
public class StylePropertiesViewer extends Viewer
{
	/**
	 * Input as last passed to setInput. Reading needs an INodeNotifier with an ICSSStyle adapter.
	 * Writing through executeStyleChange needs an IDOMElement. The background-image path handling
	 * and the browse dialog need an IDOMNode. Any other object is stored but is neither read nor
	 * written.
	 */
	private Object input;
	/**
	 * Root control returned by getControl; the form built in the constructor is its content, and
	 * its resize listener ties the form's minimum size to the visible width.
	 */
	private ScrolledComposite styleComposite; 
	/**
	 * One palette instance is passed to all six color button fields built below, so they share it.
	 */
	private S40ColorUtil _colorPalette = new S40ColorUtil();
	
	/**
	 * Font size is a read-only choice from S40StyleConstants.FONT_SIZE_NUMBER, the same array
	 * validateFontSize compares the displayed text against.
	 */
	private StyleComboDialogField _fontSizeNumberCombo;
	private StyleComboDialogField _fontWeightCombo;
	private StyleComboDialogField _fontStyleCombo;
	
	/**
	 * Editable so a url(...) value can be typed; showImageBrowseDialog also writes a relative
	 * url('...') into it.
	 */
	private StyleComboDialogField _backgroundImageCombo;
	private StyleComboDialogField _backgroundRepeatCombo;

	private StyleComboDialogField _displayCombo;
	private StyleComboDialogField _overflowCombo;

	/**
	 * Width and height are each split into an editable number combo and a read-only unit combo.
	 * The unit text is appended to the number only while the unit combo is enabled. The number
	 * listeners and updateBlockSection keep that flag tied to whether the number is an integer or
	 * the computed value is a Length.
	 */
	private StyleComboDialogField _widthNumberCombo;
	private StyleComboDialogField _widthUnitCombo;

	private StyleComboDialogField _heightNumberCombo;
	private StyleComboDialogField _heightUnitCombo;

	private StyleComboDialogField _textAlignCombo;

	/**
	 * Padding numbers are plain text fields, unlike the margin numbers below, which are editable
	 * combos that also offer the auto items.
	 */
	private StringDialogField _paddingTopNumberText;
	private StringDialogField _paddingRightNumberText;
	private StringDialogField _paddingBottomNumberText;
	private StringDialogField _paddingLeftNumberText;
	
	/**
	 * Padding units; each starts on the first SIZE_UNIT item and stays disabled until its number
	 * field holds an integer or updateSizeText finds a computed Length.
	 */
	private StyleComboDialogField _paddingTopUnitCombo;
	private StyleComboDialogField _paddingRightUnitCombo;
	private StyleComboDialogField _paddingBottomUnitCombo;
	private StyleComboDialogField _paddingLeftUnitCombo;

	/**
	 * Margin numbers, editable combos preloaded with the IStyleConstants.AUTO items.
	 */
	private StyleComboDialogField _marginTopNumberCombo;
	private StyleComboDialogField _marginRightNumberCombo;
	private StyleComboDialogField _marginBottomNumberCombo;
	private StyleComboDialogField _marginLeftNumberCombo;
	
	private StyleComboDialogField _marginTopUnitCombo;
	private StyleComboDialogField _marginRightUnitCombo;
	private StyleComboDialogField _marginBottomUnitCombo;
	private StyleComboDialogField _marginLeftUnitCombo;
	
	/**
	 * Per-edge border styles; the listener on each one also re-evaluates whether the width row for
	 * the same edge is editable.
	 */
	private StyleComboDialogField _bdrStyleTopCombo;
	private StyleComboDialogField _bdrStyleRightCombo;
	private StyleComboDialogField _bdrStyleBottomCombo;
	private StyleComboDialogField _bdrStyleLeftCombo;
	
	/**
	 * Per-edge border widths; enableBorderWidthText disables one of these whenever the computed
	 * style of that edge is none or hidden.
	 */
	private StringDialogField _bdrWidthTopNumberText;
	private StringDialogField _bdrWidthRightNumberText;
	private StringDialogField _bdrWidthBottomNumberText;
	private StringDialogField _bdrWidthLeftNumberText;
	
	/**
	 * Units for the border widths; unlike the padding and margin unit combos, these carry a single
	 * item, the first SIZE_UNIT entry.
	 */
	private StyleComboDialogField _widthTopUnitCombo;
	private StyleComboDialogField _widthRightUnitCombo;
	private StyleComboDialogField _widthBottomUnitCombo;
	private StyleComboDialogField _widthLeftUnitCombo;

	/**
	 * Text color and background color, edited as text with a palette button and checked by
	 * validateColorField.
	 */
	private S40ColorButtonDialogField _colorField;
	private S40ColorButtonDialogField _backgroundColorField;
	
	private S40ColorButtonDialogField _bdrColorTopField;
	private S40ColorButtonDialogField _bdrColorRightField;
	private S40ColorButtonDialogField _bdrColorBottomField;
	private S40ColorButtonDialogField _bdrColorLeftField;
	
	/**
	 * Message manager of the form heading. Every validator in this class adds or removes its
	 * warning here, keyed by a fixed string and attached to the control it concerns, so warnings
	 * on different controls stay separate.
	 */
	private IMessageManager msgMgr;

	/**
	 * Builds everything in a fixed order: scrolled container, decorated form, column layout, the
	 * eight sections, the expand/collapse toolbar action, and finally the resize hook that sizes
	 * the scrolled content.
	 */
	public StylePropertiesViewer(Composite parent, final TabbedPropertySheetWidgetFactory widgetFactory)
	{
		// Both scroll bars are allowed, but the resize listener below measures the form at the
		// current client width, so content reflows to that width and grows mostly downward.
		styleComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);		
		final Form form = widgetFactory.createForm(styleComposite);
		form.setText("CSS Properties");
		widgetFactory.decorateFormHeading(form);

		// Expanding in both directions lets the form fill the viewport when it is smaller than the
		// visible area; the minimum size set on resize decides when scrolling begins.
		styleComposite.setExpandHorizontal(true);
		styleComposite.setExpandVertical(true);

		// ColumnLayout lays the eight sections out in as many columns as fit, up to five; the
		// order of the builder calls below is the order in which they flow.
		final ColumnLayout layout = new ColumnLayout();
		layout.maxNumColumns = 5;
		form.getBody().setLayout(layout);
		// Taken here so the validators can attach warnings to individual controls without a
		// reference to the form itself.
		msgMgr = form.getMessageManager();
		
		// Each builder returns its Section, kept as a local for the toggle action, and also
		// assigns the field objects that the update and validate methods use later through
		// instance fields.
		final Section fontSection = createFontSection(form.getBody(), widgetFactory); 
		final Section bgSection = createBackgroundSection(form.getBody(), widgetFactory); 
		final Section blkSection = createBlockSection(form.getBody(), widgetFactory); 
		final Section mrgnSection = createMarginSection(form.getBody(), widgetFactory);
		final Section padSection = createPaddingSection(form.getBody(), widgetFactory);
		final Section bdrStyleSection = createBorderStyleSection(form.getBody(), widgetFactory);
		final Section bdrWidthSection = createBorderWidthSection(form.getBody(), widgetFactory);
		final Section bdrColorSection = createBorderColorSection(form.getBody(), widgetFactory);
		
		// The action compares these two descriptors by reference, so the same instances must be
		// used for its initial image and for every setImageDescriptor call.
		final ImageDescriptor expandAllImage = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/expandall.gif");
		final ImageDescriptor collapseAllImage = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/collapseall.gif");

		// One toolbar entry toggles all eight sections together; its current image serves as its
		// only state.
		form.getToolBarManager().add(
				new Action("Expand/Collapse All", collapseAllImage)
				{
					public void run()
					{
						// The current state is read from which descriptor is set, compared by
						// reference. Sections start EXPANDED and the action starts with the collapse image, so
						// the first click collapses all eight.
						if (getImageDescriptor() == collapseAllImage)
						{
							// Showing the expand image after collapsing sends the next click into
							// the else branch.
							setImageDescriptor(expandAllImage);
							fontSection.setExpanded(false);
							bgSection.setExpanded(false);
							blkSection.setExpanded(false);
							mrgnSection.setExpanded(false);
							padSection.setExpanded(false);
							bdrStyleSection.setExpanded(false);
							bdrWidthSection.setExpanded(false);
							bdrColorSection.setExpanded(false);
						}
						else
						{
							// Restoring the collapse image lets the toggle alternate indefinitely.
							setImageDescriptor(collapseAllImage);
							fontSection.setExpanded(true);
							bgSection.setExpanded(true);
							blkSection.setExpanded(true);
							mrgnSection.setExpanded(true);
							padSection.setExpanded(true);
							bdrStyleSection.setExpanded(true);
							bdrWidthSection.setExpanded(true);
							bdrColorSection.setExpanded(true);
						}
					}
				});

		// Rebuilds the toolbar controls so the newly added action is shown in the heading.
		form.getToolBarManager().update(true);
		form.setToolBarVerticalAlignment(SWT.TOP);

		// The minimum size is not set here; it is computed on the first resize event, when the
		// client area has a real width.
		styleComposite.setContent(form);
		styleComposite.addControlListener(
				new ControlAdapter() 
				{
					public void controlResized(ControlEvent e)
					{
						// Width comes from the client area and height is left free. For example,
						// with a client area 600 wide the form is measured at width 600 and its
						// natural height for that width, so the ColumnLayout picks its column
						// count for 600 and vertical scrolling covers the rest.
						Rectangle r = styleComposite.getClientArea();
						styleComposite.setMinSize(form.computeSize(r.width, SWT.DEFAULT));
					}
				});
	}
	
	/**
	 * Builds the Border-Color section: four rows for top, right, bottom and left, each a label, a
	 * color text combo and a palette button, with a listener that writes one border-*-color
	 * property.
	 */
	private Section createBorderColorSection(Composite body, TabbedPropertySheetWidgetFactory widgetFactory) 
	{
		final Section section = widgetFactory.createSection(
				body,
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		section.setText("Border-Color");

		final Composite sectionClient = new Composite(section, SWT.NONE);
		// Three columns, one for each of the label, combo and change button that a color field
		// contributes per row.
		GridLayout layout = new GridLayout(3, false);

		sectionClient.setBackground(ColorConstants.white);
		GridData data = new GridData(GridData.FILL_BOTH);
		sectionClient.setLayout(layout);
		sectionClient.setLayoutData(data);

		// top
		_bdrColorTopField = new S40ColorButtonDialogField(SWT.BORDER, _colorPalette);

		// The label, combo and change button are requested in that order, so they occupy one grid
		// row from left to right; requesting them in another order would scramble the rows.
		_bdrColorTopField.setLabelText(DialogsMessages.getString("BorderPreferencePage.Top"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		_bdrColorTopField.getLabelControl(null, sectionClient).setLayoutData(data);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		// Only the combo grabs the spare width, so the palette button keeps its natural size at
		// the end of the row.
		_bdrColorTopField.getComboControl(null, sectionClient).setLayoutData(data);

		data = new GridData();
		_bdrColorTopField.getChangeControl(null, sectionClient).setLayoutData(data);

		// Writes the field's text as is, an empty string included, to border-top-color. This
		// listener does no validation; validateColorField runs when updateView reads the style
		// back.
		_bdrColorTopField.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String color = _bdrColorTopField.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-top-color", color);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		// right
		_bdrColorRightField = new S40ColorButtonDialogField(SWT.BORDER, _colorPalette);

		// Right edge, same layout and listener pattern as the top row, writing border-right-color.
		_bdrColorRightField.setLabelText(DialogsMessages.getString("BorderPreferencePage.Right"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		_bdrColorRightField.getLabelControl(null, sectionClient).setLayoutData(data);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		_bdrColorRightField.getComboControl(null, sectionClient).setLayoutData(data);

		data = new GridData();
		_bdrColorRightField.getChangeControl(null, sectionClient).setLayoutData(data);

		_bdrColorRightField.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String color = _bdrColorRightField.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-right-color", color);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		// bottom
		_bdrColorBottomField = new S40ColorButtonDialogField(SWT.BORDER, _colorPalette);

		// Bottom edge, same pattern, writing border-bottom-color.
		_bdrColorBottomField.setLabelText(DialogsMessages.getString("BorderPreferencePage.Bottom"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		_bdrColorBottomField.getLabelControl(null, sectionClient).setLayoutData(data);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		_bdrColorBottomField.getComboControl(null, sectionClient).setLayoutData(data);

		data = new GridData();
		_bdrColorBottomField.getChangeControl(null, sectionClient).setLayoutData(data);

		_bdrColorBottomField.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String color = _bdrColorBottomField.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-bottom-color", color);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		// left
		_bdrColorLeftField = new S40ColorButtonDialogField(SWT.BORDER, _colorPalette);
		
		// Left edge, same pattern, writing border-left-color.
		_bdrColorLeftField.setLabelText(DialogsMessages.getString("BorderPreferencePage.Left"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		_bdrColorLeftField.getLabelControl(null, sectionClient).setLayoutData(data);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		_bdrColorLeftField.getComboControl(null, sectionClient).setLayoutData(data);

		data = new GridData();
		_bdrColorLeftField.getChangeControl(null, sectionClient).setLayoutData(data);

		_bdrColorLeftField.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String color = _bdrColorLeftField.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-left-color", color);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// Makes sectionClient the section's client, the part shown or hidden when the section is
		// expanded or collapsed.
		section.setClient(sectionClient);

		return section;
	}

	/**
	 * Builds the Border-Width section: four rows of label, width text and unit combo. The width
	 * listener decides whether the unit is appended, the unit listener re-sends the combined
	 * value, and enableBorderWidthText greys out a row whose edge has border style none or hidden.
	 */
	private Section createBorderWidthSection(Composite body, TabbedPropertySheetWidgetFactory widgetFactory) 
	{
		final Section section = widgetFactory.createSection(
				body,
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		section.setText("Border-Width");

		final Composite sectionClient = new Composite(section, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);

		sectionClient.setBackground(ColorConstants.white);
		GridData data = new GridData(GridData.FILL_BOTH);
		sectionClient.setLayout(layout);
		sectionClient.setLayoutData(data);

		// Top
		Label widthTopLabel = new Label(sectionClient, SWT.NONE);
		widthTopLabel.setText(DialogsMessages.getString("BorderPreferencePage.Top"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		widthTopLabel.setLayoutData(data);
		
		_bdrWidthTopNumberText = new StringDialogField();

		data = new GridData(GridData.FILL_HORIZONTAL);
		_bdrWidthTopNumberText.getTextControl(null, sectionClient).setLayoutData(data);
		// Enables the unit combo, then disables it again if the text is not an integer, so the
		// combo's enabled flag records whether a unit belongs to the value. For example, "2" keeps
		// it enabled and sends "2" followed by the unit item, "thin" disables it and sends "thin"
		// alone, and an empty text sends "".
		_bdrWidthTopNumberText.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				// Enabling first matters because the try block can only disable. Without this
				// step, a combo disabled by an earlier non-numeric entry would stay disabled after
				// a number is typed, and the unit would never be appended again.
				_widthTopUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_bdrWidthTopNumberText.getText());
				} 
				catch (NumberFormatException e)
				{
					_widthTopUnitCombo.setEnabled(false);
				}				
				
				String width = _bdrWidthTopNumberText.getText();
				if (_widthTopUnitCombo.isEnabled())
					width += _widthTopUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-top-width", width);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		// Read-only so the unit can't be typed. Its single item means selectItem(0) picks the only
		// unit, and the combo starts disabled until a number is entered.
		_widthTopUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_widthTopUnitCombo.setItems(new String[]{S40StyleConstants.SIZE_UNIT[0]});
		data = new GridData(GridData.FILL_HORIZONTAL);
		_widthTopUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_widthTopUnitCombo.selectItem(0);
		_widthTopUnitCombo.setEnabled(false);
		// Re-sends the width when the unit is picked. The extra isInteger test matters because
		// enableBorderWidthText can enable this combo while the width text holds a keyword; in
		// that case the text is sent without a unit.
		_widthTopUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String width = _bdrWidthTopNumberText.getText();
				if (_widthTopUnitCombo.isEnabled() && isInteger(width))
					width += _widthTopUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-top-width", width);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// Applies the none/hidden rule for the current input; the border-style listeners and
		// updateBorderWidthSection apply the same rule again later.
		enableBorderWidthText(_bdrWidthTopNumberText, "border-top-width", _widthTopUnitCombo);
		
		// Right
		Label widthRightLabel = new Label(sectionClient, SWT.NONE);
		widthRightLabel.setText(DialogsMessages.getString("BorderPreferencePage.Right"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		widthRightLabel.setLayoutData(data);
		
		_bdrWidthRightNumberText = new StringDialogField();

		data = new GridData(GridData.FILL_HORIZONTAL);
		_bdrWidthRightNumberText.getTextControl(null, sectionClient).setLayoutData(data);
		// Right edge, same integer test as the top row: "3" is sent with the unit, anything else
		// without it, to border-right-width.
		_bdrWidthRightNumberText.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				// Enabling before the parse attempt, for the same reason as in the top row.
				_widthRightUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_bdrWidthRightNumberText.getText());
				} 
				catch (NumberFormatException e)
				{
					_widthRightUnitCombo.setEnabled(false);
				}				
				
				String width = _bdrWidthRightNumberText.getText();
				if (_widthRightUnitCombo.isEnabled())
					width += _widthRightUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-right-width", width);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		// Same single-item unit combo as the top edge, disabled until a number is entered.
		_widthRightUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_widthRightUnitCombo.setItems(new String[]{S40StyleConstants.SIZE_UNIT[0]});
		data = new GridData(GridData.FILL_HORIZONTAL);
		_widthRightUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_widthRightUnitCombo.selectItem(0);
		_widthRightUnitCombo.setEnabled(false);
		// Same isInteger guard as the top row, covering a combo that enableBorderWidthText enabled
		// while the text holds a keyword.
		_widthRightUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String width = _bdrWidthRightNumberText.getText();
				if (_widthRightUnitCombo.isEnabled() && isInteger(width))
					width += _widthRightUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-right-width", width);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// Right-edge none/hidden rule for the current input.
		enableBorderWidthText(_bdrWidthRightNumberText, "border-right-width", _widthRightUnitCombo);
		
		// Bottom
		Label widthBottomLabel = new Label(sectionClient, SWT.NONE);
		widthBottomLabel.setText(DialogsMessages.getString("BorderPreferencePage.Bottom"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		widthBottomLabel.setLayoutData(data);
		
		_bdrWidthBottomNumberText = new StringDialogField();

		data = new GridData(GridData.FILL_HORIZONTAL);
		_bdrWidthBottomNumberText.getTextControl(null, sectionClient).setLayoutData(data);
		// Bottom edge, same pattern, writing border-bottom-width.
		_bdrWidthBottomNumberText.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				_widthBottomUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_bdrWidthBottomNumberText.getText());
				} 
				catch (NumberFormatException e)
				{
					_widthBottomUnitCombo.setEnabled(false);
				}				
				
				String width = _bdrWidthBottomNumberText.getText();
				if (_widthBottomUnitCombo.isEnabled())
					width += _widthBottomUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-bottom-width", width);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		_widthBottomUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_widthBottomUnitCombo.setItems(new String[]{S40StyleConstants.SIZE_UNIT[0]});
		data = new GridData(GridData.FILL_HORIZONTAL);
		_widthBottomUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_widthBottomUnitCombo.selectItem(0);
		_widthBottomUnitCombo.setEnabled(false);
		_widthBottomUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String width = _bdrWidthBottomNumberText.getText();
				if (_widthBottomUnitCombo.isEnabled() && isInteger(width))
					width += _widthBottomUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-bottom-width", width);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		enableBorderWidthText(_bdrWidthBottomNumberText, "border-bottom-width", _widthBottomUnitCombo);
		
		// Left
		Label widthLeftLabel = new Label(sectionClient, SWT.NONE);
		widthLeftLabel.setText(DialogsMessages.getString("BorderPreferencePage.Left"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		widthLeftLabel.setLayoutData(data);
		
		_bdrWidthLeftNumberText = new StringDialogField();

		data = new GridData(GridData.FILL_HORIZONTAL);
		_bdrWidthLeftNumberText.getTextControl(null, sectionClient).setLayoutData(data);
		// Left edge, same pattern, writing border-left-width.
		_bdrWidthLeftNumberText.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				_widthLeftUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_bdrWidthLeftNumberText.getText());
				} 
				catch (NumberFormatException e)
				{
					_widthLeftUnitCombo.setEnabled(false);
				}				
				
				String width = _bdrWidthLeftNumberText.getText();
				if (_widthLeftUnitCombo.isEnabled())
					width += _widthLeftUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-left-width", width);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		_widthLeftUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_widthLeftUnitCombo.setItems(new String[]{S40StyleConstants.SIZE_UNIT[0]});
		data = new GridData(GridData.FILL_HORIZONTAL);
		_widthLeftUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_widthLeftUnitCombo.selectItem(0);
		_widthLeftUnitCombo.setEnabled(false);
		_widthLeftUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String width = _bdrWidthLeftNumberText.getText();
				if (_widthLeftUnitCombo.isEnabled() && isInteger(width))
					width += _widthLeftUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-left-width", width);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		enableBorderWidthText(_bdrWidthLeftNumberText, "border-left-width", _widthLeftUnitCombo);
		
		section.setClient(sectionClient);

		return section;
	}

	/**
	 * Builds the Border-Style section: four read-only combos, one per edge, each spanning the two
	 * columns beside its label.
	 */
	private Section createBorderStyleSection(Composite body, TabbedPropertySheetWidgetFactory widgetFactory) 
	{
		final Section section = widgetFactory.createSection(
				body,
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		section.setText("Border-Style");

		final Composite sectionClient = new Composite(section, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);

		sectionClient.setBackground(ColorConstants.white);
		GridData data = new GridData(GridData.FILL_BOTH);
		sectionClient.setLayout(layout);
		sectionClient.setLayoutData(data);

		// Top
		Label styleTopLabel = new Label(sectionClient, SWT.NONE);
		styleTopLabel.setText(DialogsMessages.getString("BorderPreferencePage.Top"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		styleTopLabel.setLayoutData(data);
		
		_bdrStyleTopCombo = new StyleComboDialogField(SWT.READ_ONLY);
		// Items come from S40StyleConstants.BORDER_STYLE, the same array that the
		// validateBorderStyle methods match the displayed text against.
		_bdrStyleTopCombo.setItems(S40StyleConstants.BORDER_STYLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		// A span of 2 covers the unit column that this section lacks, keeping the three-column
		// grid aligned.
		data.horizontalSpan = 2;
		_bdrStyleTopCombo.getComboControl(null, sectionClient).setLayoutData(data);
		// Writes the edge's style first and then re-runs enableBorderWidthText, which reads the
		// computed style back from the element. For an IDOMElement input, executeStyleChange has
		// already reset the style adapter, so that read sees the new value, and choosing none or
		// hidden greys out the top width row at once.
		_bdrStyleTopCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String style = _bdrStyleTopCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-top-style", style);
				executeStyleChange(styleMap);
				styleMap = null;
				
				enableBorderWidthText(_bdrWidthTopNumberText, "border-top-width", _widthTopUnitCombo);
			}
		});
		
		// Right
		Label styleRightLabel = new Label(sectionClient, SWT.NONE);
		styleRightLabel.setText(DialogsMessages.getString("BorderPreferencePage.Right"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		styleRightLabel.setLayoutData(data);
		
		_bdrStyleRightCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_bdrStyleRightCombo.setItems(S40StyleConstants.BORDER_STYLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		_bdrStyleRightCombo.getComboControl(null, sectionClient).setLayoutData(data);
		// Right edge: the style is written first, then the right width row's enable rule is re-run
		// on the reset style.
		_bdrStyleRightCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String style = _bdrStyleRightCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-right-style", style);
				executeStyleChange(styleMap);
				styleMap = null;
				
				enableBorderWidthText(_bdrWidthRightNumberText, "border-right-width", _widthRightUnitCombo);
			}
		});
		
		// Bottom
		Label styleBottomLabel = new Label(sectionClient, SWT.NONE);
		styleBottomLabel.setText(DialogsMessages.getString("BorderPreferencePage.Bottom"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		styleBottomLabel.setLayoutData(data);
		
		_bdrStyleBottomCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_bdrStyleBottomCombo.setItems(S40StyleConstants.BORDER_STYLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		_bdrStyleBottomCombo.getComboControl(null, sectionClient).setLayoutData(data);
		// Bottom edge, same write-then-re-enable order.
		_bdrStyleBottomCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String style = _bdrStyleBottomCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-bottom-style", style);
				executeStyleChange(styleMap);
				styleMap = null;
				
				enableBorderWidthText(_bdrWidthBottomNumberText, "border-bottom-width", _widthBottomUnitCombo);
			}
		});
		
		// Left
		Label styleLeftLabel = new Label(sectionClient, SWT.NONE);
		styleLeftLabel.setText(DialogsMessages.getString("BorderPreferencePage.Left"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		styleLeftLabel.setLayoutData(data);
		
		_bdrStyleLeftCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_bdrStyleLeftCombo.setItems(S40StyleConstants.BORDER_STYLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		_bdrStyleLeftCombo.getComboControl(null, sectionClient).setLayoutData(data);
		// Left edge, same write-then-re-enable order.
		_bdrStyleLeftCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String style = _bdrStyleLeftCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("border-left-style", style);
				executeStyleChange(styleMap);
				styleMap = null;
				
				enableBorderWidthText(_bdrWidthLeftNumberText, "border-left-width", _widthLeftUnitCombo);
			}
		});
		
		section.setClient(sectionClient);

		return section;
	}

	/**
	 * Builds the Padding section: label, text field and unit combo per edge. The number listener
	 * sets the unit combo's enabled flag, and the unit listener appends the unit whenever that
	 * flag is set.
	 */
	private Section createPaddingSection(Composite body, TabbedPropertySheetWidgetFactory widgetFactory) 
	{
		final Section section = widgetFactory.createSection(
				body,
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		section.setText("Padding");

		final Composite sectionClient = new Composite(section, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);

		sectionClient.setBackground(ColorConstants.white);
		GridData data = new GridData(GridData.FILL_BOTH);
		sectionClient.setLayout(layout);
		sectionClient.setLayoutData(data);

		// top
		Label paddingTopLabel = new Label(sectionClient, SWT.NONE);
		paddingTopLabel.setText(DialogsMessages.getString("BoxPreferencePage.Top"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		paddingTopLabel.setLayoutData(data);
		
		_paddingTopNumberText = new StringDialogField();

		data = new GridData(GridData.FILL_HORIZONTAL);
		_paddingTopNumberText.getTextControl(null, sectionClient).setLayoutData(data);
		// Same integer test as the border widths. For example, "5" with unit item U sends "5U",
		// while "" or any non-integer disables the unit and is sent as typed.
		_paddingTopNumberText.setDialogFieldApplyListener(new IDialogFieldApplyListener() {
			
			public void dialogFieldApplied(DialogField field) 
			{
				_paddingTopUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_paddingTopNumberText.getText());
				} 
				catch (NumberFormatException e)
				{
					_paddingTopUnitCombo.setEnabled(false);
				}				
				
				String padding = _paddingTopNumberText.getText();
				if (_paddingTopUnitCombo.isEnabled())
					padding += _paddingTopUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("padding-top", padding);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		_paddingTopUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		// The full SIZE_UNIT list, unlike the border widths, which offer only its first item.
		_paddingTopUnitCombo.setItems(S40StyleConstants.SIZE_UNIT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_paddingTopUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_paddingTopUnitCombo.selectItem(0);
		_paddingTopUnitCombo.setEnabled(false);
		// No integer test here: the unit is appended purely on the enabled flag, which the number
		// listener and updateSizeText keep in step with the number.
		_paddingTopUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String padding = _paddingTopNumberText.getText();
				if (_paddingTopUnitCombo.isEnabled())
					padding += _paddingTopUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("padding-top", padding);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// right
		Label paddingRightLabel = new Label(sectionClient, SWT.NONE);
		paddingRightLabel.setText(DialogsMessages.getString("BoxPreferencePage.Right"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		paddingRightLabel.setLayoutData(data);
		
		_paddingRightNumberText = new StringDialogField();

		data = new GridData(GridData.FILL_HORIZONTAL);
		_paddingRightNumberText.getTextControl(null, sectionClient).setLayoutData(data);
		// Right padding, same integer rule, writing padding-right.
		_paddingRightNumberText.setDialogFieldApplyListener(new IDialogFieldApplyListener() {
			
			public void dialogFieldApplied(DialogField field) 
			{
				_paddingRightUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_paddingRightNumberText.getText());
				} 
				catch (NumberFormatException e)
				{
					_paddingRightUnitCombo.setEnabled(false);
				}				
				
				String padding = _paddingRightNumberText.getText();
				if (_paddingRightUnitCombo.isEnabled())
					padding += _paddingRightUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("padding-right", padding);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		_paddingRightUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_paddingRightUnitCombo.setItems(S40StyleConstants.SIZE_UNIT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_paddingRightUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_paddingRightUnitCombo.selectItem(0);
		_paddingRightUnitCombo.setEnabled(false);
		_paddingRightUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String padding = _paddingRightNumberText.getText();
				if (_paddingRightUnitCombo.isEnabled())
					padding += _paddingRightUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("padding-right", padding);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// bottom
		Label paddingBottomLabel = new Label(sectionClient, SWT.NONE);
		paddingBottomLabel.setText(DialogsMessages.getString("BoxPreferencePage.Bottom"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		paddingBottomLabel.setLayoutData(data);
		
		_paddingBottomNumberText = new StringDialogField();

		data = new GridData(GridData.FILL_HORIZONTAL);
		_paddingBottomNumberText.getTextControl(null, sectionClient).setLayoutData(data);
		// Bottom padding, same integer rule, writing padding-bottom.
		_paddingBottomNumberText.setDialogFieldApplyListener(new IDialogFieldApplyListener() {
			
			public void dialogFieldApplied(DialogField field) 
			{
				_paddingBottomUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_paddingBottomNumberText.getText());
				} 
				catch (NumberFormatException e)
				{
					_paddingBottomUnitCombo.setEnabled(false);
				}				
				
				String padding = _paddingBottomNumberText.getText();
				if (_paddingBottomUnitCombo.isEnabled())
					padding += _paddingBottomUnitCombo.getText();
				
				Map styleMap = new HashMap();
				styleMap.put("padding-bottom", padding);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		_paddingBottomUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_paddingBottomUnitCombo.setItems(S40StyleConstants.SIZE_UNIT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_paddingBottomUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_paddingBottomUnitCombo.selectItem(0);
		_paddingBottomUnitCombo.setEnabled(false);
		_paddingBottomUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String padding = _paddingBottomNumberText.getText();
				if (_paddingBottomUnitCombo.isEnabled())
					padding += _paddingBottomUnitCombo.getText();
				
				Map styleMap = new HashMap();
				styleMap.put("padding-bottom", padding);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// left
		Label paddingLeftLabel = new Label(sectionClient, SWT.NONE);
		paddingLeftLabel.setText(DialogsMessages.getString("BoxPreferencePage.Left"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		paddingLeftLabel.setLayoutData(data);
		
		_paddingLeftNumberText = new StringDialogField();

		data = new GridData(GridData.FILL_HORIZONTAL);
		_paddingLeftNumberText.getTextControl(null, sectionClient).setLayoutData(data);
		// Left padding, same integer rule, writing padding-left.
		_paddingLeftNumberText.setDialogFieldApplyListener(new IDialogFieldApplyListener() {
			
			public void dialogFieldApplied(DialogField field) 
			{
				_paddingLeftUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_paddingLeftNumberText.getText());
				} 
				catch (NumberFormatException e)
				{
					_paddingLeftUnitCombo.setEnabled(false);
				}				
				
				String padding = _paddingLeftNumberText.getText();
				if (_paddingLeftUnitCombo.isEnabled())
					padding += _paddingLeftUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("padding-left", padding);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		_paddingLeftUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_paddingLeftUnitCombo.setItems(S40StyleConstants.SIZE_UNIT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_paddingLeftUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_paddingLeftUnitCombo.selectItem(0);
		_paddingLeftUnitCombo.setEnabled(false);
		_paddingLeftUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String padding = _paddingLeftNumberText.getText();
				if (_paddingLeftUnitCombo.isEnabled())
					padding += _paddingLeftUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("padding-left", padding);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		section.setClient(sectionClient);

		return section;
	}	

	/**
	 * Builds the Margin section. It works like padding, but each number is an editable combo that
	 * also lists the auto items.
	 */
	private Section createMarginSection(Composite body, TabbedPropertySheetWidgetFactory widgetFactory) 
	{
		final Section section = widgetFactory.createSection(
				body,
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		section.setText("Margin");

		final Composite sectionClient = new Composite(section, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);

		sectionClient.setBackground(ColorConstants.white);
		GridData data = new GridData(GridData.FILL_BOTH);
		sectionClient.setLayout(layout);
		sectionClient.setLayoutData(data);

		// top
		Label marginTopLabel = new Label(sectionClient, SWT.NONE);
		marginTopLabel.setText(DialogsMessages.getString("BoxPreferencePage.Top"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		marginTopLabel.setLayoutData(data);
		
		// SWT.NONE keeps the combo editable, so a number can be typed. Choosing an auto item fails
		// the integer test in the listener, which disables the unit, so the keyword is written
		// without a unit.
		_marginTopNumberCombo = new StyleComboDialogField(SWT.NONE);
		_marginTopNumberCombo.setItems(IStyleConstants.AUTO);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_marginTopNumberCombo.getComboControl(null, sectionClient).setLayoutData(data);
		// Example: "10" with the unit combo showing U sends margin-top "10U"; "auto" sends "auto".
		_marginTopNumberCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				_marginTopUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_marginTopNumberCombo.getText());
				} 
				catch (NumberFormatException e)
				{
					_marginTopUnitCombo.setEnabled(false);
				}				
				
				String margin = _marginTopNumberCombo.getText();
				if (_marginTopUnitCombo.isEnabled())
					margin += _marginTopUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("margin-top", margin);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		_marginTopUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		// The full SIZE_UNIT list, first item preselected and disabled until a number is present.
		_marginTopUnitCombo.setItems(S40StyleConstants.SIZE_UNIT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_marginTopUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_marginTopUnitCombo.selectItem(0);
		_marginTopUnitCombo.setEnabled(false);
		_marginTopUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String margin = _marginTopNumberCombo.getText();
				if (_marginTopUnitCombo.isEnabled())
					margin += _marginTopUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("margin-top", margin);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// right
		Label marginRightLabel = new Label(sectionClient, SWT.NONE);
		marginRightLabel.setText(DialogsMessages.getString("BoxPreferencePage.Right"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		marginRightLabel.setLayoutData(data);
		
		_marginRightNumberCombo = new StyleComboDialogField(SWT.NONE);
		_marginRightNumberCombo.setItems(IStyleConstants.AUTO);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_marginRightNumberCombo.getComboControl(null, sectionClient).setLayoutData(data);
		// Right margin, same rule, writing margin-right.
		_marginRightNumberCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				_marginRightUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_marginRightNumberCombo.getText());
				} 
				catch (NumberFormatException e)
				{
					_marginRightUnitCombo.setEnabled(false);
				}				
				
				String margin = _marginRightNumberCombo.getText();
				if (_marginRightUnitCombo.isEnabled())
					margin += _marginRightUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("margin-right", margin);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		_marginRightUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_marginRightUnitCombo.setItems(S40StyleConstants.SIZE_UNIT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_marginRightUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_marginRightUnitCombo.selectItem(0);
		_marginRightUnitCombo.setEnabled(false);
		_marginRightUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String margin = _marginRightNumberCombo.getText();
				if (_marginRightUnitCombo.isEnabled())
					margin += _marginRightUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("margin-right", margin);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// bottom
		Label marginBottomLabel = new Label(sectionClient, SWT.NONE);
		marginBottomLabel.setText(DialogsMessages.getString("BoxPreferencePage.Bottom"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		marginBottomLabel.setLayoutData(data);
		
		_marginBottomNumberCombo = new StyleComboDialogField(SWT.NONE);
		_marginBottomNumberCombo.setItems(IStyleConstants.AUTO);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_marginBottomNumberCombo.getComboControl(null, sectionClient).setLayoutData(data);
		// Bottom margin, same rule, writing margin-bottom.
		_marginBottomNumberCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				_marginBottomUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_marginBottomNumberCombo.getText());
				} 
				catch (NumberFormatException e)
				{
					_marginBottomUnitCombo.setEnabled(false);
				}				
				
				String margin = _marginBottomNumberCombo.getText();
				if (_marginBottomUnitCombo.isEnabled())
					margin += _marginBottomUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("margin-bottom", margin);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		_marginBottomUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_marginBottomUnitCombo.setItems(S40StyleConstants.SIZE_UNIT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_marginBottomUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_marginBottomUnitCombo.selectItem(0);
		_marginBottomUnitCombo.setEnabled(false);
		_marginBottomUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String margin = _marginBottomNumberCombo.getText();
				if (_marginBottomUnitCombo.isEnabled())
					margin += _marginBottomUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("margin-bottom", margin);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// left
		Label marginLeftLabel = new Label(sectionClient, SWT.NONE);
		marginLeftLabel.setText(DialogsMessages.getString("BoxPreferencePage.Left"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		marginLeftLabel.setLayoutData(data);
		
		_marginLeftNumberCombo = new StyleComboDialogField(SWT.NONE);
		_marginLeftNumberCombo.setItems(IStyleConstants.AUTO);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_marginLeftNumberCombo.getComboControl(null, sectionClient).setLayoutData(data);
		// Left margin, same rule, writing margin-left.
		_marginLeftNumberCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				_marginLeftUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_marginLeftNumberCombo.getText());
				} 
				catch (NumberFormatException e)
				{
					_marginLeftUnitCombo.setEnabled(false);
				}				
				
				String margin = _marginLeftNumberCombo.getText();
				if (_marginLeftUnitCombo.isEnabled())
					margin += _marginLeftUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("margin-left", margin);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		_marginLeftUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_marginLeftUnitCombo.setItems(S40StyleConstants.SIZE_UNIT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_marginLeftUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_marginLeftUnitCombo.selectItem(0);
		_marginLeftUnitCombo.setEnabled(false);
		_marginLeftUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String margin = _marginLeftNumberCombo.getText();
				if (_marginLeftUnitCombo.isEnabled())
					margin += _marginLeftUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("margin-left", margin);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		section.setClient(sectionClient);

		return section;
	}

	/**
	 * Builds the Block section: width and height as number plus unit, then display and overflow as
	 * read-only choices spanning two columns.
	 */
	private Section createBlockSection(Composite body, TabbedPropertySheetWidgetFactory widgetFactory) 
	{
		final Section section = widgetFactory.createSection(
				body,
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		section.setText("Block");

		final Composite sectionClient = new Composite(section, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);

		sectionClient.setBackground(ColorConstants.white);
		GridData data = new GridData(GridData.FILL_BOTH);
		sectionClient.setLayout(layout);
		sectionClient.setLayoutData(data);

		// Width
		Label widthLabel = new Label(sectionClient, SWT.NONE);
		widthLabel.setText(DialogsMessages.getString("BoxPreferencePage.Width"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		widthLabel.setLayoutData(data);
		
		// Editable combo with the auto items, as with the margins, so a keyword or a number can be
		// written.
		_widthNumberCombo = new StyleComboDialogField(SWT.NONE);
		_widthNumberCombo.setItems(IStyleConstants.AUTO);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_widthNumberCombo.getComboControl(null, sectionClient).setLayoutData(data);
		// Example: "100" with the unit enabled sends "100" followed by the selected unit; "auto"
		// disables the unit and sends "auto" alone.
		_widthNumberCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				_widthUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_widthNumberCombo.getText());
				} 
				catch (NumberFormatException e)
				{
					_widthUnitCombo.setEnabled(false);
				}
				
				String width = _widthNumberCombo.getText();
				if (_widthUnitCombo.isEnabled())
					width += _widthUnitCombo.getText();
				
				Map styleMap = new HashMap();
		    	styleMap.put("width", width);
		    	executeStyleChange(styleMap);
		    	styleMap = null;
			}
		});

		// Unit for the width; starts disabled and is enabled by the number listener or
		// updateBlockSection.
		_widthUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_widthUnitCombo.setItems(S40StyleConstants.SIZE_UNIT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_widthUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_widthUnitCombo.selectItem(0);
		_widthUnitCombo.setEnabled(false);
		// Re-sends the width with or without the unit, depending only on whether the unit combo is
		// enabled.
		_widthUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String width = _widthNumberCombo.getText();
				if (_widthUnitCombo.isEnabled())
					width += _widthUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("width", width);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// Height
		Label heightLabel = new Label(sectionClient, SWT.NONE);
		heightLabel.setText(DialogsMessages.getString("BoxPreferencePage.Height"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		heightLabel.setLayoutData(data);
		
		_heightNumberCombo = new StyleComboDialogField(SWT.NONE);
		_heightNumberCombo.setItems(IStyleConstants.AUTO);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_heightNumberCombo.getComboControl(null, sectionClient).setLayoutData(data);
		// Height follows the same integer rule as width, writing the height property.
		_heightNumberCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				_heightUnitCombo.setEnabled(true);
				try
				{
					Integer.valueOf(_heightNumberCombo.getText());
				} 
				catch (NumberFormatException e)
				{
					_heightUnitCombo.setEnabled(false);
				}				
				
				String height = _heightNumberCombo.getText();
				if (_heightUnitCombo.isEnabled())
					height += _heightUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("height", height);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		_heightUnitCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_heightUnitCombo.setItems(S40StyleConstants.SIZE_UNIT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_heightUnitCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_heightUnitCombo.selectItem(0);
		_heightUnitCombo.setEnabled(false);
		_heightUnitCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String height = _heightNumberCombo.getText();
				if (_heightUnitCombo.isEnabled())
					height += _heightUnitCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("height", height);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// Display block
		Label displayLabel = new Label(sectionClient, SWT.NONE);
		displayLabel.setText(DialogsMessages.getString("BlockPreferencePage.Display"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		displayLabel.setLayoutData(data);

		// Display choices come from S40StyleConstants.DISPLAY, the same array validateDisplay
		// checks against.
		_displayCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_displayCombo.setItems(S40StyleConstants.DISPLAY);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		_displayCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_displayCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String display = _displayCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("display", display);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// Overflow box
		Label overflowLabel = new Label(sectionClient, SWT.NONE);
		overflowLabel.setText(DialogsMessages.getString("PositioningPreferencePage.Overflow"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		overflowLabel.setLayoutData(data);

		// Overflow choices come from S40StyleConstants.OVERFLOW, the same array
		// validateBlockOverflow checks against.
		_overflowCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_overflowCombo.setItems(S40StyleConstants.OVERFLOW);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		_overflowCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_overflowCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String overflow = _overflowCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("overflow", overflow);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		section.setClient(sectionClient);

		return section;
	}

	/**
	 * Builds the Background section: color field, image combo with a Browse button, repeat combo,
	 * and a blank row at the end.
	 */
	private Section createBackgroundSection(Composite body, TabbedPropertySheetWidgetFactory widgetFactory) 
	{
		final Section section = widgetFactory.createSection(
				body,
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		section.setText("Background");

		final Composite sectionClient = new Composite(section, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);

		sectionClient.setBackground(ColorConstants.white);
		GridData data = new GridData(GridData.FILL_BOTH);
		sectionClient.setLayout(layout);
		sectionClient.setLayoutData(data);

		// Back color
		_backgroundColorField = new S40ColorButtonDialogField(SWT.BORDER, _colorPalette);

		// This label is a literal, unlike most labels in this class, which come from
		// DialogsMessages.
		_backgroundColorField.setLabelText("BG Color:");
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		_backgroundColorField.getLabelControl(null, sectionClient).setLayoutData(data);

		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		_backgroundColorField.getComboControl(null, sectionClient).setLayoutData(data);

		data = new GridData();
		_backgroundColorField.getChangeControl(null, sectionClient).setLayoutData(data);

		// Writes the background color text as is; validation happens when the style is read back.
		_backgroundColorField.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String color = _backgroundColorField.getText();
				Map styleMap = new HashMap();
				styleMap.put("background-color", color);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		// Back image
		Label backgroundImageLabel = new Label(sectionClient, SWT.NONE);
		backgroundImageLabel.setText("BG Image:");
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		backgroundImageLabel.setLayoutData(data);

		_backgroundImageCombo = new StyleComboDialogField(SWT.NONE);
		// Editable and preloaded with the IStyleConstants.NONE items. Typed text is written to
		// background-image unchanged, with no url() wrapping added.
		_backgroundImageCombo.setItems(IStyleConstants.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		// widthHint lowers the width the combo asks for, while FILL_HORIZONTAL still stretches it
		// across its column, so a long url in the combo does not widen the section.
		data.widthHint = 40;
		_backgroundImageCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_backgroundImageCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String image = _backgroundImageCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("background-image", image);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		data = new GridData();
		// Browse opens showImageBrowseDialog, which does nothing unless the input is an IDOMNode.
		Button imageBrowseButton = widgetFactory.createButton(sectionClient, " Browse ", SWT.PUSH);
		imageBrowseButton.setLayoutData(data);
		imageBrowseButton.addSelectionListener(
				new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						showImageBrowseDialog();
					}

				});	

		// Background repeat
		Label backgroundRepeatLabel = new Label(sectionClient, SWT.NONE);
		backgroundRepeatLabel.setText(DialogsMessages.getString("BackgroundBoxPreferencePage.BackgroundRepeatLabel"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		backgroundRepeatLabel.setLayoutData(data);

		_backgroundRepeatCombo = new StyleComboDialogField(SWT.READ_ONLY);
		// Read-only repeat choice; validateRepeat checks the displayed text against
		// S40StyleConstants.REPEAT.
		_backgroundRepeatCombo.setItems(IStyleConstants.REPEAT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		_backgroundRepeatCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_backgroundRepeatCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String repeat = _backgroundRepeatCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("background-repeat", repeat);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// Empty row
		new Label(sectionClient, SWT.NONE);
		// Together with the label just above, these make three empty cells, exactly one row of the
		// three-column grid.
		new Label(sectionClient, SWT.NONE);
		new Label(sectionClient, SWT.NONE);
		
		section.setClient(sectionClient);

		return section;
	}

	/**
	 * Builds the Font section: size, weight, style and text-align as read-only combos spanning two
	 * columns, then the text color field on the last row.
	 */
	private Section createFontSection(final Composite body, final TabbedPropertySheetWidgetFactory widgetFactory) 
	{
		final Section section = widgetFactory.createSection(
				body,
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		section.setText("Font");

		final Composite sectionClient = new Composite(section, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		// A wider column gap than the other sections, which keep the GridLayout default.
		layout.horizontalSpacing = 10;

		sectionClient.setBackground(ColorConstants.white);
		GridData data = new GridData(GridData.FILL_BOTH);
		sectionClient.setLayout(layout);
		sectionClient.setLayoutData(data);

		// Size
		Label sizeLabel = new Label(sectionClient, SWT.NONE);
		sizeLabel.setText(DialogsMessages.getString("TextPreferencePage.Size"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		sizeLabel.setLayoutData(data);

		// Read-only choice from FONT_SIZE_NUMBER. updateFontSection can still set text such as
		// "18px" through setTextWithoutUpdate, and validateFontSize warns when the displayed text
		// is not one of the items.
		_fontSizeNumberCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_fontSizeNumberCombo.setItems(S40StyleConstants.FONT_SIZE_NUMBER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.grabExcessHorizontalSpace = true;
		StyleCombo fCombo = _fontSizeNumberCombo.getComboControl(null, sectionClient);
		fCombo.setLayoutData(data);
		// Writes the chosen size text unchanged to font-size.
		_fontSizeNumberCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String size = _fontSizeNumberCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("font-size", size);
				executeStyleChange(styleMap);
			}
		});

		// Weight		
		Label weightLabel = new Label(sectionClient, SWT.NONE);
		weightLabel.setText(DialogsMessages.getString("TextPreferencePage.Weight"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		weightLabel.setLayoutData(data);

		_fontWeightCombo = new StyleComboDialogField(SWT.READ_ONLY);
		// Weight choices come from FONT_WEIGHT, the same array validateFontWeight checks against.
		_fontWeightCombo.setItems(S40StyleConstants.FONT_WEIGHT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		_fontWeightCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_fontWeightCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String weight = _fontWeightCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("font-weight", weight);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		// Style
		Label stylesLabel = new Label(sectionClient, SWT.NONE);
		stylesLabel.setText(DialogsMessages.getString("TextPreferencePage.Style"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		stylesLabel.setLayoutData(data);

		_fontStyleCombo = new StyleComboDialogField(SWT.READ_ONLY);
		_fontStyleCombo.setItems(S40StyleConstants.FONT_STYLE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		_fontStyleCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_fontStyleCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String style = _fontStyleCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("font-style", style);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});

		// Align
		Label textAlignLabel = new Label(sectionClient, SWT.NONE);
		textAlignLabel.setText(DialogsMessages.getString("BlockPreferencePage.TextAlign"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		textAlignLabel.setLayoutData(data);

		_textAlignCombo = new StyleComboDialogField(SWT.READ_ONLY);
		// Text-align sits in the Font section but writes text-align; the items come from
		// TEXT_ALIGN, matching validateTextAlign.
		_textAlignCombo.setItems(S40StyleConstants.TEXT_ALIGN);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		_textAlignCombo.getComboControl(null, sectionClient).setLayoutData(data);
		_textAlignCombo.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String align = _textAlignCombo.getText();
				Map styleMap = new HashMap();
				styleMap.put("text-align", align);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		// Color
		_colorField = new S40ColorButtonDialogField(SWT.BORDER, _colorPalette);

		// Label from DialogsMessages. The label, combo and button that follow fill the last row in
		// that order.
		_colorField.setLabelText(DialogsMessages.getString("TextPreferencePage.Color"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		_colorField.getLabelControl(null, sectionClient).setLayoutData(data);

		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		_colorField.getComboControl(null, sectionClient).setLayoutData(data);

		data = new GridData();
		_colorField.getChangeControl(null, sectionClient).setLayoutData(data);

		// Writes the text color unchanged to the color property.
		_colorField.setDialogFieldApplyListener(new IDialogFieldApplyListener() 
		{			
			public void dialogFieldApplied(DialogField field) 
			{
				String color = _colorField.getText();
				Map styleMap = new HashMap();
				styleMap.put("color", color);
				executeStyleChange(styleMap);
				styleMap = null;
			}
		});
		
		section.setClient(sectionClient);

		return section;
	}
	
	/**
	 * Applies one batch of property edits. Only an IDOMElement input gets an
	 * S40ChangeStyleCommand, executed directly; any other input is ignored. The style adapter is
	 * then reset so later reads are recomputed.
	 */
	private void executeStyleChange(Map styleMap)
    {
    	if (input instanceof IDOMElement)
    	{    		
			IDOMElement element = (IDOMElement)input;
			// The command receives the map of property names to CSS text; every caller in this
			// class passes a single entry.
			S40ChangeStyleCommand cmd = new S40ChangeStyleCommand(element, styleMap);			
			cmd.execute();
			
			// Resetting after the command lets enableBorderWidthText and the next updateView read
			// values derived from the changed element instead of those from before the edit.
			ICSSStyle style = (ICSSStyle)((INodeNotifier)input).getAdapterFor(ICSSStyle.class);
			if (style != null)
			{
				style.reset();
			}
    	}
    	
    	// Cleared whether or not the command ran, so the caller's map is left empty.
    	styleMap.clear();
    }

	/**
	 * Returns the scrolled composite, not the form, so the host places the scrolling container.
	 */
	public Control getControl() 
	{
		return styleComposite;
	}

	public Object getInput() 
	{
		return input;
	}

	/**
	 * No selection is exposed; the result is null.
	 */
	public ISelection getSelection() 
	{
		return null;
	}

	/**
	 * Resets the style adapter before re-reading, so updateView shows values recomputed from the
	 * current element, for example after an edit made outside this viewer.
	 */
	public void refresh() 
	{
		if (input instanceof INodeNotifier)
		{
			ICSSStyle style = (ICSSStyle)((INodeNotifier)input).getAdapterFor(ICSSStyle.class);
			if (style != null)
			{
				style.reset();
			}
		}
		
		updateView();
	}

	/**
	 * Stores the new input and refills the fields at once. A null input is stored, but the fields
	 * keep showing the previous element's values.
	 */
	public void setInput(Object newInput) 
	{
		input = newInput;
		updateView();
	}

	/**
	 * Selection can't be set on this viewer; the call has no effect.
	 */
	public void setSelection(ISelection selection, boolean reveal) 
	{
	}

	/**
	 * Fetches the style adapter once and passes it to the eight section updaters. It returns
	 * without touching any field when the input is null, is not an INodeNotifier, or has no
	 * ICSSStyle adapter.
	 */
	private void updateView()
	{
		if (input == null)
			return;
		
		if (input instanceof INodeNotifier)
		{
			ICSSStyle style = (ICSSStyle)((INodeNotifier)input).getAdapterFor(ICSSStyle.class);
			if (style == null)
			{
				return;
			}
			
			// Each updater fills and validates a separate set of fields; updateBorderWidthSection
			// also re-reads the adapter itself through enableBorderWidthText.
			updateFontSection(style);
			updateBackgroundSection(style);
			updateBlockSection(style);
			updateMarginSection(style);
			updatePaddingSection(style);
			updateBorderStyleSection(style);
			updateBorderWidthSection(style);
			updateBorderColorSection(style);
		}
	}

	/**
	 * A declaration is available only from an AbstractStyle. For other ICSSStyle types dec stays
	 * null, and only computed values reach the fields.
	 */
	private void updateBorderColorSection(ICSSStyle style) 
	{
		CSSStyleDeclaration dec = null;
		
		if (style instanceof AbstractStyle)
		{
			dec = ((AbstractStyle)style).getDeclaration();
		}
		
		// top
		updateColorField(_bdrColorTopField, "border-top-color", dec, style);

		// right
		updateColorField(_bdrColorRightField, "border-right-color", dec, style);

		// bottom
		updateColorField(_bdrColorBottomField, "border-bottom-color", dec, style);

		// left
		updateColorField(_bdrColorLeftField, "border-left-color", dec, style);
	}

	/**
	 * Resolves the text for one color field. Declared CSS text wins: a declared "red" is shown as
	 * "red". Otherwise a computed RGB or Color is converted by S40ColorUtil.getStringColor. If
	 * neither gives text, null is passed to setTextWithoutUpdate. The field is validated in every
	 * case.
	 */
	private void updateColorField(S40ColorButtonDialogField colorField, String property, CSSStyleDeclaration dec, ICSSStyle style)
	{
		String colorTxt = null;
		if (dec != null)
		{
			CSSValue cssValue = dec.getPropertyCSSValue(property);
			if (cssValue != null)
			{
				colorTxt = cssValue.getCssText();
			}
		}
		
		// The computed value is consulted only when nothing is declared for this property on the
		// element.
		if (colorTxt == null)
		{
			Object color = style.getStyleProperty(property);			
			if (color instanceof RGB)
			{
				colorTxt = S40ColorUtil.getStringColor((RGB)color);
			}
			else if (color instanceof Color)
			{
				colorTxt = S40ColorUtil.getStringColor(((Color)color).getRGB());
			}
		}

		
		// The update methods fill fields with setTextWithoutUpdate; showImageBrowseDialog is the
		// one place in this class that uses setText.
		colorField.setTextWithoutUpdate(colorTxt);
		validateColorField(colorField);
	}
	
	/**
	 * For each edge, declared text comes first, then the computed value if it is a String; if
	 * neither applies, the combo keeps its previous text. Each edge is validated right after it is
	 * filled.
	 */
	private void updateBorderStyleSection(ICSSStyle style) 
	{
		CSSStyleDeclaration dec = null;
		
		if (style instanceof AbstractStyle)
		{
			dec = ((AbstractStyle)style).getDeclaration();
		}
		
		// top
		String borderTopTxt = null;
		if (dec != null)
		{
			CSSValue styleTxt = dec.getPropertyCSSValue("border-top-style");
			if (styleTxt != null)
			{
					borderTopTxt = styleTxt.getCssText();
			}
		}
		
		if (borderTopTxt == null)
		{
			Object bTopStyleObj = style.getStyleProperty("border-top-style");
			if (bTopStyleObj instanceof String)
			{				
				_bdrStyleTopCombo.setTextWithoutUpdate(bTopStyleObj.toString());
			}
		}
		else
		{
			_bdrStyleTopCombo.setTextWithoutUpdate(borderTopTxt);
		}
		// Validates the text now in the combo, so the warning reflects the element just shown.
		validateBorderStyleTop();
		
		// right
		String borderRightTxt = null;
		if (dec != null)
		{
			CSSValue styleTxt = dec.getPropertyCSSValue("border-right-style");
			if (styleTxt != null)
			{
				borderRightTxt = styleTxt.getCssText();
			}
		}		
		if (borderRightTxt == null)
		{
			Object bRightStyleObj = style.getStyleProperty("border-right-style");
			if (bRightStyleObj instanceof String)
			{
				_bdrStyleRightCombo.setTextWithoutUpdate(bRightStyleObj.toString());
			}
		}
		else
		{
			_bdrStyleRightCombo.setTextWithoutUpdate(borderRightTxt);
		}
		validateBorderStyleRight();
		
		// bottom
		String borderBottomTxt = null;
		if (dec != null)
		{
			CSSValue styleTxt = dec.getPropertyCSSValue("border-bottom-style");
			if (styleTxt != null)
			{
				borderBottomTxt = styleTxt.getCssText();
			}
		}
		if (borderBottomTxt == null)
		{
			Object bBotStyleObj = style.getStyleProperty("border-bottom-style");
			if (bBotStyleObj instanceof String)
			{
				_bdrStyleBottomCombo.setTextWithoutUpdate(bBotStyleObj.toString());				
			}
		}
		else
		{
			_bdrStyleBottomCombo.setTextWithoutUpdate(borderBottomTxt);
		}
		
		validateBorderStyleBottom();
		// left
		String borderLeftTxt = null;
		if (dec != null)
		{
			CSSValue styleTxt = dec.getPropertyCSSValue("border-left-style");
			if (styleTxt != null)
			{
				borderLeftTxt = styleTxt.getCssText();
			}
		}
		if (borderLeftTxt == null)
		{
			Object bLeftStyleObj = style.getStyleProperty("border-left-style");
			if (bLeftStyleObj instanceof String)
			{
				_bdrStyleLeftCombo.setTextWithoutUpdate(bLeftStyleObj.toString());
			}
		}
		else
		{
			_bdrStyleLeftCombo.setTextWithoutUpdate(borderLeftTxt);
		}
		validateBorderStyleLeft();
	}

	/**
	 * First sets each width row's enabled state from its edge's border style, then fills the texts
	 * through updateLengthText, passing on the same declaration.
	 */
	private void updateBorderWidthSection(ICSSStyle style) 
	{
		CSSStyleDeclaration dec = null;
		
		if (style instanceof AbstractStyle)
		{
			dec = ((AbstractStyle)style).getDeclaration();
		}
		
		// top
		enableBorderWidthText(_bdrWidthTopNumberText, "border-top-width", _widthTopUnitCombo);
		
		// right
		enableBorderWidthText(_bdrWidthRightNumberText, "border-right-width", _widthRightUnitCombo);
		
		// bottom
		enableBorderWidthText(_bdrWidthBottomNumberText, "border-bottom-width", _widthBottomUnitCombo);
		
		// left
		enableBorderWidthText(_bdrWidthLeftNumberText, "border-left-width", _widthLeftUnitCombo);
		

		// top
		updateLengthText(_bdrWidthTopNumberText, "border-top-width", style, dec);
		// right
		updateLengthText(_bdrWidthRightNumberText, "border-right-width", style, dec);
		
		// bottom
		updateLengthText(_bdrWidthBottomNumberText, "border-bottom-width", style, dec);
		
		// left
		updateLengthText(_bdrWidthLeftNumberText, "border-left-width", style, dec);		
	}

	/**
	 * Decides whether one edge's width row is editable, using that edge's computed style. For
	 * example, "border-left-width" gives "left" from extractEdge, so "border-left-style" is read.
	 * "none" or "hidden" disables both the text and the unit combo; any other value, null
	 * included, enables both. Without a usable input or adapter it returns and changes nothing.
	 */
	private void enableBorderWidthText(StringDialogField dialogField, String property, StyleComboDialogField unitField)
	{
		if (input == null){
	    	return;
	    }

	    if (input instanceof INodeNotifier)
	    {
	    	ICSSStyle style = (ICSSStyle)((INodeNotifier)input).getAdapterFor(ICSSStyle.class);
	        if (style == null)
	        {
	        	return;
	        }

	        // Builds the style property name from the edge, so the four width rows share this
	        // method.
	        Object stylevalue = style.getStyleProperty("border-" + extractEdge(property) + "-style");
	        // Constant-first equals means a null style value fails both tests and leads to the
	        // enabled branch.
	        if ("none".equals(stylevalue) 
	                || "hidden".equals(stylevalue))
	        {
	        	dialogField.setEnabled(false);
	        	unitField.setEnabled(false);
	        }
	        else
	        {
	        	dialogField.setEnabled(true);
	        	unitField.setEnabled(true);
	        }
	    }
	}

	/**
	 * True when Integer.valueOf accepts the whole text: "12" and "-3" pass, while "12px", "", null
	 * and values beyond the int range fail.
	 */
	private static boolean isInteger(String text) {
		try {
			Integer.valueOf(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Maps a border-width property name to its edge, ignoring case. Anything not matched,
	 * "border-top-width" and unrelated names alike, falls through to "top".
	 */
	String extractEdge(String propertyName) {
        if ("border-bottom-width".equalsIgnoreCase(propertyName))
        {
            return "bottom";
        }
        if ("border-left-width".equalsIgnoreCase(propertyName))
        {
            return "left";
        }
        if ("border-right-width".equalsIgnoreCase(propertyName))
        {
            return "right";
        }
        return "top";
    }
      
	/**
	 * Declared text is shown as written, e.g. "2px". Otherwise the int from the computed Length's
	 * getValue is shown without a unit, e.g. "2". validateLength then checks the computed value,
	 * not the displayed text.
	 */
	private void updateLengthText(StringDialogField dialogField, String property, ICSSStyle style, CSSStyleDeclaration dec) 
	{
		String lengthTxt = null;
		if (dec != null)
		{
			CSSValue styleTxt = dec.getPropertyCSSValue(property);
			if (styleTxt != null)
			{
				lengthTxt = styleTxt.getCssText();
			}
		}
		
		// The declaration takes priority, so a value written with a unit on the element keeps that
		// unit in the field.
		if (lengthTxt != null)
		{
			dialogField.setTextWithoutUpdate(lengthTxt);
		}
		else
		{
			Object obj = style.getStyleProperty(property);
			int val = ((Length)obj).getValue();
			dialogField.setTextWithoutUpdate(val + "");
		}
		
		// The computed property is fetched again here, so the warning depends on the computed type
		// and not on what the text field shows.
		validateLength(style.getStyleProperty(property), dialogField);
	}

	/**
	 * The four margin edges share one declaration; updateSizeCombo does the work for each edge.
	 */
	private void updateMarginSection(ICSSStyle style) 
	{
		CSSStyleDeclaration dec = null;
		
		if (style instanceof AbstractStyle)
		{
			dec = ((AbstractStyle)style).getDeclaration();
		}
		
		// top
		updateSizeCombo(_marginTopNumberCombo, _marginTopUnitCombo, "margin-top", style, dec);

		// right
		updateSizeCombo(_marginRightNumberCombo, _marginRightUnitCombo, "margin-right", style, dec);
		
		// bottom
		updateSizeCombo(_marginBottomNumberCombo, _marginBottomUnitCombo, "margin-bottom", style, dec);

		// left
		updateSizeCombo(_marginLeftNumberCombo, _marginLeftUnitCombo, "margin-left", style, dec);
	}

	/**
	 * Same as updateMarginSection, but for the padding text fields, through updateSizeText.
	 */
	private void updatePaddingSection(ICSSStyle style) 
	{
		CSSStyleDeclaration dec = null;
		
		if (style instanceof AbstractStyle)
		{
			dec = ((AbstractStyle)style).getDeclaration();
		}
		
		// top
		updateSizeText(_paddingTopNumberText, _paddingTopUnitCombo, "padding-top", style, dec);

		// right
		updateSizeText(_paddingRightNumberText, _paddingRightUnitCombo, "padding-right", style, dec);
		
		// bottom
		updateSizeText(_paddingBottomNumberText, _paddingBottomUnitCombo, "padding-bottom", style, dec);

		// left
		updateSizeText(_paddingLeftNumberText, _paddingLeftUnitCombo, "padding-left", style, dec);
	}
	
	/**
	 * The computed value chooses the case before the declaration is consulted. A Length fills the
	 * number from getValue and the unit with "%" or "px" by isPercentage, e.g. value 10, not a
	 * percentage, gives "10" and "px". A String computed value with a declaration shows the
	 * declared text, such as an auto keyword. Anything else clears the number.
	 */
	private void updateSizeCombo(StyleComboDialogField dialogField, StyleComboDialogField unitField, String property, ICSSStyle style, CSSStyleDeclaration dec)
	{
		String sizeTxt = null;
		if (dec != null)
		{
			CSSValue cssValue = dec.getPropertyCSSValue(property);
			if (cssValue != null)
			{
				sizeTxt = cssValue.getCssText();
			}
		}
		
		// Read even when a declaration was found, because the declared text is shown only when
		// this computed value is a String.
		Object sizeObj = style.getStyleProperty(property);
        if (sizeObj instanceof Length)
        {
        	int val = ((Length)sizeObj).getValue();
        	dialogField.setTextWithoutUpdate(val + "");
       
        	if (((Length)sizeObj).isPercentage())
        		unitField.setTextWithoutUpdate("%");
        	else
        		unitField.setTextWithoutUpdate("px");
        }
        else if (sizeObj instanceof String && sizeTxt != null)
        {
        	dialogField.setTextWithoutUpdate(sizeTxt);
        }
        else
        {
        	dialogField.setTextWithoutUpdate("");
        }
        
        // The unit combo is enabled exactly when a Length was shown, so a later unit change
        // appends a unit only to a number that came from a Length.
        unitField.setEnabled(sizeObj instanceof Length);
        validateMarginSection(style.getStyleProperty(property), dialogField);
	}
	
	/**
	 * Padding counterpart of updateSizeCombo, with the same three cases and enabled rule, ending
	 * in validatePaddingSection.
	 */
	private void updateSizeText(StringDialogField dialogField, StyleComboDialogField unitField, String property, ICSSStyle style, CSSStyleDeclaration dec)
	{
		String sizeTxt = null;
		if (dec != null)
		{
			CSSValue cssValue = dec.getPropertyCSSValue(property);
			if (cssValue != null)
			{
				sizeTxt = cssValue.getCssText();
			}
		}
		
		Object sizeObj = style.getStyleProperty(property);
        if (sizeObj instanceof Length)
        {
        	int val = ((Length)sizeObj).getValue();
        	dialogField.setTextWithoutUpdate(val + "");
       
        	if (((Length)sizeObj).isPercentage())
        		unitField.setTextWithoutUpdate("%");
        	else
        		unitField.setTextWithoutUpdate("px");
        }
        else if (sizeObj instanceof String && sizeTxt != null)
        {
        	dialogField.setTextWithoutUpdate(sizeTxt);
        }
        else
        {
        	dialogField.setTextWithoutUpdate("");
        }
        
        unitField.setEnabled(sizeObj instanceof Length);
        validatePaddingSection(style.getStyleProperty(property), dialogField);
	}

	/**
	 * Width and height use the Length-or-String split of the computed value; display and overflow
	 * use declared text first, then the computed value.
	 */
	private void updateBlockSection(ICSSStyle style) 
	{
		CSSStyleDeclaration dec = null;
		
		if (style instanceof AbstractStyle)
		{
			dec = ((AbstractStyle)style).getDeclaration();
		}
		
		// Block width
		String blockWidthTxt = null;
		if (dec != null)
		{
			CSSValue styleValue = dec.getPropertyCSSValue("width");
			if (styleValue != null)
			{
				blockWidthTxt = styleValue.getCssText();
			}
		}
		
        Object widthObj = style.getStyleProperty("width");
        // A Length shows its int value with "%" or "px"; a String computed value shows the
        // declared text, which is null when nothing is declared.
        if (widthObj instanceof Length)
        {
        	int val = ((Length) widthObj).getValue();
            _widthNumberCombo.setTextWithoutUpdate(val + "");           

            if (((Length)widthObj).isPercentage())
            	_widthUnitCombo.setTextWithoutUpdate("%");
            else
            	_widthUnitCombo.setTextWithoutUpdate("px");
        }
        else if (widthObj instanceof String)
        {
        	_widthNumberCombo.setTextWithoutUpdate(blockWidthTxt);
        }
        
        // Passes both the computed object and the declared text, because the validator accepts a
        // computed "auto" only when nothing is declared.
        validateBlockWidth(widthObj, blockWidthTxt);

        // Block height
		String blockHeightTxt = null;
		if (dec != null)
		{
			CSSValue styleValue = dec.getPropertyCSSValue("height");
			if (styleValue != null)
			{
				blockHeightTxt = styleValue.getCssText();
			}
		}
		
        Object heightObj = style.getStyleProperty("height");
        if (heightObj instanceof Length)
        {
        	int val = ((Length) heightObj).getValue();
        	_heightNumberCombo.setTextWithoutUpdate(val + "");
       
        	if (((Length)heightObj).isPercentage())
        		_heightUnitCombo.setTextWithoutUpdate("%");
        	else
        		_heightUnitCombo.setTextWithoutUpdate("px");
        }
        else if (heightObj instanceof String)
        {
        	_heightNumberCombo.setTextWithoutUpdate(blockHeightTxt);
        }
        
        validateBlockHeight(heightObj, blockHeightTxt);
        
        // Block display
		String blockDisplayTxt = null;
		if (dec != null)
		{
			CSSValue styleValue = dec.getPropertyCSSValue("display");
			if (styleValue != null)
			{
				blockDisplayTxt = styleValue.getCssText();
			}
		}

		// Falls back to style.getDisplay(); a null display leaves the combo unchanged.
		if (blockDisplayTxt == null)
		{
			String display = style.getDisplay();
			if (display != null)
			{
				_displayCombo.setTextWithoutUpdate(display);
			}
		}
		else
		{
			_displayCombo.setTextWithoutUpdate(blockDisplayTxt);
		}
        
        validateDisplay();

		// Block overflow
        String blockOverflowTxt = null;
		if (dec != null)
		{
			CSSValue styleValue = dec.getPropertyCSSValue("overflow");
			if (styleValue != null)
			{
				blockOverflowTxt = styleValue.getCssText();
			}
		}
		
		// Overflow: declared text first, else a String computed value; otherwise the combo keeps
		// its previous text.
		if (blockOverflowTxt == null)
		{
			Object overFlowObj = style.getStyleProperty("overflow");
			if (overFlowObj instanceof String)
			{
				_overflowCombo.setTextWithoutUpdate(overFlowObj.toString());
			}
		}
		else
		{
			_overflowCombo.setTextWithoutUpdate(blockOverflowTxt);
		}
        
        validateBlockOverflow();
	}

	/**
	 * For each font property, declared text comes first, and the computed value is used as a
	 * fallback with a conversion suited to its type.
	 */
	private void updateFontSection(ICSSStyle style) 
	{
		CSSStyleDeclaration dec = null;
		
		if (style instanceof AbstractStyle)
		{
			dec = ((AbstractStyle)style).getDeclaration();
		}

		// Font size
		String fontSizeTxt = null;
		if (dec != null)
		{
			CSSValue fontSize = dec.getPropertyCSSValue("font-size");
			if (fontSize != null)
			{
				fontSizeTxt = fontSize.getCssText();
			}
		}
		
		// The computed fallback applies only when the element declares no font-size.
		if (fontSizeTxt == null)
		{
			Object fontLength = style.getStyleProperty("font-size");
	        if (fontLength instanceof Length)
	        {
	        	int val = ((Length)fontLength).getValue();
	        	
	        	// Computed pixel sizes are mapped back to keywords: 13 or 14 gives "small", 16
	        	// gives "medium", 21 gives "large", and any other value gives the number plus
	        	// "px", e.g. 18 gives "18px". A non-Length computed value leaves the text null and
	        	// the combo unchanged.
	        	if ( val == 14 || val == 13 ){
	        		fontSizeTxt = "small";
	        	}
	        	else if ( val == 16 ){
	        		fontSizeTxt = "medium";
	        	}
	        	else if ( val == 21 ) {
	        		fontSizeTxt = "large";
	        	}
	        	else {
	        		fontSizeTxt = val + "px";
	        	}
	        }
		}
		
		if (fontSizeTxt != null)
		{
			_fontSizeNumberCombo.setTextWithoutUpdate(fontSizeTxt);
		}
		
		validateFontSize();
		
		// Font weight
		String fontWeightTxt = null;
		if (dec != null)
		{
			CSSValue fontWeightVal = dec.getPropertyCSSValue("font-weight");
			if (fontWeightVal != null)
			{
				fontWeightTxt = fontWeightVal.getCssText();
			}
		}
		
		if (fontWeightTxt == null)
		{
			Object fontWeight = style.getStyleProperty("font-weight");       
	        // A computed Integer weight is shown as a keyword for the CSS numeric weights 400
	        // ("normal") and 700 ("bold"), and as digits otherwise, e.g. 600 gives "600". A String
	        // weight is shown as is.
	        if (fontWeight instanceof Integer)
	        {
	        	int val = (Integer)fontWeight;
	        	if (val == 400)
	        	{
	        		_fontWeightCombo.setTextWithoutUpdate("normal");
	        	}
	        	else if (val == 700)
	        	{
	        		_fontWeightCombo.setTextWithoutUpdate("bold");
	        	}
	        	else 
	        	{
	        		_fontWeightCombo.setTextWithoutUpdate(val + "");
	        	}
	        }
	        else if (fontWeight instanceof String)
	        {
	        	_fontWeightCombo.setTextWithoutUpdate(fontWeight.toString());
	        }
		}
		else
		{
			_fontWeightCombo.setTextWithoutUpdate(fontWeightTxt);
		}
		
		validateFontWeight();
		
		// Font style
		String fontStyleTxt = null;
		if (dec != null)
		{
			CSSValue fontStyleVal = dec.getPropertyCSSValue("font-style");
			if (fontStyleVal != null)
			{
				fontStyleTxt = fontStyleVal.getCssText();
			}
		}
		
		if (fontStyleTxt == null)
		{
			Object fontStyle = style.getStyleProperty("font-style");       
	        if (fontStyle instanceof String)
	        {
	        	_fontStyleCombo.setTextWithoutUpdate(fontStyle.toString());
	        }
		}
		else
		{
			_fontStyleCombo.setTextWithoutUpdate(fontStyleTxt);
		}
		
		validateFontStyle();
		
		// Text align
		String textAlignTxt = null;
		if (dec != null)
		{
			CSSValue textAlignVal = dec.getPropertyCSSValue("text-align");
			if (textAlignVal != null)
			{
				textAlignTxt = textAlignVal.getCssText();
			}
		}		
		if (textAlignTxt == null)
		{
			Object textAlign = style.getStyleProperty("text-align");
			if (textAlign instanceof String)
			{
				String text = textAlign.toString();
				// The not-specified marker is shown as empty text, which validateTextAlign accepts
				// without consulting its list.
				if (ICSSPropertyMeta.NOT_SPECIFIED.equals(text))
				{
					_textAlignCombo.setTextWithoutUpdate("");
				}
				else
				{
					_textAlignCombo.setTextWithoutUpdate(text);
				}
			}
			else
			{
				_textAlignCombo.setTextWithoutUpdate("");
			}
		}
		else
		{
			_textAlignCombo.setTextWithoutUpdate(textAlignTxt);
		}
		
		validateTextAlign();
		
		// Color
		String colorTxt = null;
		if (dec != null)
		{
			CSSValue cssValue = dec.getPropertyCSSValue("color");
			if (cssValue != null)
			{
				colorTxt = cssValue.getCssText();
			}
		}
		
		if (colorTxt == null)
		{
			// The text color falls back to style.getColor(), converted the same way as in
			// updateColorField.
			Object color = style.getColor();			
			if (color instanceof RGB)
			{
				colorTxt = S40ColorUtil.getStringColor((RGB)color);
			}
			else if (color instanceof Color)
			{
				colorTxt = S40ColorUtil.getStringColor(((Color)color).getRGB());
			}
		}

		
		_colorField.setTextWithoutUpdate(colorTxt);
		validateColorField(_colorField);
	}

	/**
	 * Adds "padding warning" on the padding text control when the computed value is not a Length,
	 * and removes it otherwise. Because the key is paired with the control, the four edges keep
	 * separate warnings. Returns whether a Length was found.
	 */
	private boolean validatePaddingSection(Object sizeObj, StringDialogField dialogField) 
	{
		boolean paddingFound = false;
		
		if (sizeObj instanceof Length) 
			paddingFound = true;
		
		Text textControl = dialogField.getTextControl(null, null);
		
		if (msgMgr != null && !paddingFound)
			msgMgr.addMessage("padding warning", "Not a valid padding value", null, IMessageProvider.WARNING, textControl);
		else
			msgMgr.removeMessage("padding warning", textControl);
		
		return paddingFound;
	}

	/**
	 * Margin counterpart: the same Length rule, attached to the margin number combo under "margin
	 * warning".
	 */
	private boolean validateMarginSection(Object sizeObj, StyleComboDialogField dialogField) 
	{
		boolean marginFound = false;
		
		if (sizeObj instanceof Length) 
			marginFound = true;
		
		StyleCombo styleCombo = dialogField.getComboControl(null, null);
		
		if (msgMgr != null && !marginFound)
			msgMgr.addMessage("margin warning", "Not a valid margin value", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("margin warning", styleCombo);
		
		return marginFound;
	}

	/**
	 * Border-width check using the same Length rule, attached to the width text control.
	 */
	private boolean validateLength(Object obj, StringDialogField dialogField) 
	{
		boolean lengthFound = false;
		
		if (obj instanceof Length)
			lengthFound = true;		
		
		Text textControl = dialogField.getTextControl(null, null);
		
		if (msgMgr != null && !lengthFound)
			msgMgr.addMessage("margin warning", "Not a valid margin value", null, IMessageProvider.WARNING, textControl);
		else
			msgMgr.removeMessage("margin warning", textControl);
		
		return lengthFound;
	}

	/**
	 * A computed "auto" with nothing declared passes and clears the warning. Otherwise a computed
	 * Length passes, and anything else gets "height warning" on the height number combo.
	 */
	private boolean validateBlockHeight(Object heightObj, String blockTxt) 
	{
		boolean heightFound = false;
		
		// This check runs before the Length test, so the default auto case returns early.
		if (heightObj.equals("auto") && blockTxt == null)
		{
			if (msgMgr != null)
				msgMgr.removeMessage("height warning", _heightNumberCombo.getComboControl(null, null));
			
			return true;
		}
		
		if (heightObj instanceof Length) 
			heightFound = true;
		
		StyleCombo styleCombo = _heightNumberCombo.getComboControl(null, null);
		
		if (msgMgr != null && !heightFound)
			msgMgr.addMessage("height warning", "Not a valid height value", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("height warning", styleCombo);
		
		return heightFound;
	}

	/**
	 * Width counterpart of validateBlockHeight: the same auto and Length rules, under "width
	 * warning" on the width number combo.
	 */
	private boolean validateBlockWidth(Object widthObj, String blockTxt) 
	{
		boolean widthFound = false;
		
		if (widthObj.equals("auto") && blockTxt == null)
		{
			if (msgMgr != null)
				msgMgr.removeMessage("width warning", _widthNumberCombo.getComboControl(null, null));
			
			return true;
		}
		
		if (widthObj instanceof Length) 
			widthFound = true;
		
		StyleCombo styleCombo = _widthNumberCombo.getComboControl(null, null);
		
		if (msgMgr != null && !widthFound)
			msgMgr.addMessage("width warning", "Not a valid width value", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("width warning", styleCombo);
		
		return widthFound;
	}

	/**
	 * Blank text passes without touching the message manager. Otherwise an exact, case-sensitive
	 * match against S40StyleConstants.REPEAT decides between adding and removing "repeat warning".
	 */
	private boolean validateRepeat()
	{
		String text = _backgroundRepeatCombo.getText();
		
		if (text == null || text.trim().length() == 0)	
			return true;
		
		boolean repeatFound = false;
		
		for (String repeat: S40StyleConstants.REPEAT)
		{
			if (repeat.equals(text))
			{
				repeatFound = true;
				break;
			}
		}
		
		StyleCombo styleCombo = _backgroundRepeatCombo.getComboControl(null, null);
		
		if (msgMgr != null && !repeatFound)
			msgMgr.addMessage("repeat warning", "Not a valid repeat value", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("repeat warning", styleCombo);
		
		return repeatFound;
	}

	/**
	 * Blank text passes; other text must match an OVERFLOW entry exactly, with the warning stored
	 * under the key "unit warning".
	 */
	private boolean validateBlockOverflow() 
	{
		String text = _overflowCombo.getText();
		
		if (text == null || text.trim().length() == 0)
			return true;
		
		boolean overflowFound = false;
		
		for (String overflow: S40StyleConstants.OVERFLOW)
		{
			if (overflow.equals(text))
			{
				overflowFound = true;
				break;
			}
		}
		
		StyleCombo styleCombo = _overflowCombo.getComboControl(null, null);
		
		if (msgMgr != null && !overflowFound)
			msgMgr.addMessage("unit warning", "Not a valid overflow value", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("unit warning", styleCombo);
		
		return overflowFound;
	}

	/**
	 * Blank text passes; other text must match a DISPLAY entry exactly, or "display warning" is
	 * added.
	 */
	private boolean validateDisplay()
	{
		String text = _displayCombo.getText();
		
		if (text == null || text.trim().length() == 0)	
			return true;
		
		boolean displayFound = false;
		
		for (String display: S40StyleConstants.DISPLAY)
		{
			if (display.equals(text))
			{
				displayFound = true;
				break;
			}
		}
		
		StyleCombo styleCombo = _displayCombo.getComboControl(null, null);
		
		if (msgMgr != null && !displayFound)
			msgMgr.addMessage("display warning", "Not a valid display", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("display warning", styleCombo);
		
		return displayFound;
	}

	/**
	 * Bottom-edge border-style check. The four edge validators share the key "border-style
	 * warning"; attaching each warning to its own combo keeps the four messages apart.
	 */
	private boolean validateBorderStyleBottom()
	{
		String text = _bdrStyleBottomCombo.getText();
		
		if (text == null || text.trim().length() == 0)
			return true;
		
		boolean borderStyleFound = false;
		
		for (String borderStyle: S40StyleConstants.BORDER_STYLE)
		{
			if (borderStyle.equals(text))
			{
				borderStyleFound = true;
				break;
			}
		}
		
		StyleCombo styleCombo = _bdrStyleBottomCombo.getComboControl(null, null);
		
		if (msgMgr != null && !borderStyleFound)
			msgMgr.addMessage("border-style warning", "Not a valid bottom border style", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("border-style warning", styleCombo);
		
		return borderStyleFound;		
	}

	/**
	 * Left-edge border-style check, same exact match against BORDER_STYLE.
	 */
	private boolean validateBorderStyleLeft()
	{
		String text = _bdrStyleLeftCombo.getText();
		
		if (text == null || text.trim().length() == 0)
			return true;
		
		boolean borderStyleFound = false;
		
		for (String borderStyle: S40StyleConstants.BORDER_STYLE)
		{
			if (borderStyle.equals(text))
			{
				borderStyleFound = true;
				break;
			}
		}
		
		StyleCombo styleCombo = _bdrStyleLeftCombo.getComboControl(null, null);
		
		if (msgMgr != null && !borderStyleFound)
			msgMgr.addMessage("border-style warning", "Not a valid left border style", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("border-style warning", styleCombo);
		
		return borderStyleFound;		
	}

	/**
	 * Right-edge border-style check, same exact match against BORDER_STYLE.
	 */
	private boolean validateBorderStyleRight()
	{
		String text = _bdrStyleRightCombo.getText();
		
		if (text == null || text.trim().length() == 0)
			return true;
		
		boolean borderStyleFound = false;
		
		for (String borderStyle: S40StyleConstants.BORDER_STYLE)
		{
			if (borderStyle.equals(text))
			{
				borderStyleFound = true;
				break;
			}
		}
		
		StyleCombo styleCombo = _bdrStyleRightCombo.getComboControl(null, null);
		
		if (msgMgr != null && !borderStyleFound)
			msgMgr.addMessage("border-style warning", "Not a valid rigth border style", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("border-style warning", styleCombo);
		
		return borderStyleFound;		
	}

	/**
	 * Top-edge border-style check, same exact match against BORDER_STYLE.
	 */
	private boolean validateBorderStyleTop()
	{
		String text = _bdrStyleTopCombo.getText();
		
		if (text == null || text.trim().length() == 0)
			return true;
			
		boolean borderStyleFound = false;
		
		for (String borderStyle: S40StyleConstants.BORDER_STYLE)
		{
			if (borderStyle.equals(text))
			{
				borderStyleFound = true;
				break;
			}
		}
		
		StyleCombo styleCombo = _bdrStyleTopCombo.getComboControl(null, null);
		
		if (msgMgr != null && !borderStyleFound)
			msgMgr.addMessage("border-style warning", "Not a valid top border style", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("border-style warning", styleCombo);
		
		return borderStyleFound;
	}

	/**
	 * Empty text, or text starting with "#", passes at once and clears the warning. Any other text
	 * must equal an entry of S40ColorUtil.getStringColor() ignoring case, so "Red" and "red" are
	 * treated alike.
	 */
	private boolean validateColorField(S40ColorButtonDialogField colorField) 
	{
		String text = colorField.getText();
		
		if (text == null || text.trim().length() == 0 || text.startsWith("#"))
		{
			if (msgMgr != null)
				msgMgr.removeMessage("color warning", colorField.getComboControl(null, null));
			
			return true;
		}
		
		boolean colorFieldFound = false;
		
		// Color names are compared ignoring case, unlike the other list checks in this class,
		// which are case-sensitive.
		for (String color: S40ColorUtil.getStringColor())
		{
			if (color.equalsIgnoreCase(text))
			{
				colorFieldFound = true;
				break;
			}
		}

		StyleCombo styleCombo = colorField.getComboControl(null, null);
		
		if (msgMgr != null && !colorFieldFound)
			msgMgr.addMessage("color warning", "Not a valid color", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("color warning", styleCombo);
		
		return colorFieldFound;
	}

	/**
	 * Blank text passes. This includes the not-specified case, which updateFontSection turns into
	 * empty text; other text must match a TEXT_ALIGN entry exactly.
	 */
	private boolean validateTextAlign() 
	{
		String text = _textAlignCombo.getText();
		
		if (text == null || text.trim().length() == 0)
			return true;
		
		boolean textAlignFound = false;
		
		for (String align: S40StyleConstants.TEXT_ALIGN)
		{
			if (align.equals(text))
			{
				textAlignFound = true;
				break;
			}
		}
		

		StyleCombo styleCombo = _textAlignCombo.getComboControl(null, null);
		
		if (msgMgr != null && !textAlignFound)
			msgMgr.addMessage("text-align warning", "Not a valid text align", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("text-align warning", styleCombo);
		
		return textAlignFound;	
	}

	/**
	 * Blank text passes; other text must match a FONT_STYLE entry exactly, or "font-style warning"
	 * is added.
	 */
	private boolean validateFontStyle() 
	{
		String text = _fontStyleCombo.getText();
		
		if (text == null || text.trim().length() == 0)
			return true;
		
		boolean styleFound = false;
		
		for (String fontStyle: S40StyleConstants.FONT_STYLE)
		{
			if (fontStyle.equals(text))
			{
				styleFound = true;
				break;
			}
		}
		

		StyleCombo styleCombo = _fontStyleCombo.getComboControl(null, null);
		
		if (msgMgr != null && !styleFound)
			msgMgr.addMessage("font-style warning", "Not a valid font stylre", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("font-style warning", styleCombo);
		
		return styleFound;	
	}

	/**
	 * Blank text passes; other text must match a FONT_WEIGHT entry exactly. A computed weight
	 * shown as digits, such as "600", is accepted only if that exact string is in the array.
	 */
	private boolean validateFontWeight() 
	{
		String text = _fontWeightCombo.getText();
		
		if (text == null || text.trim().length() == 0)
			return true;
		
		boolean weightFound = false;
		
		for (String weight: S40StyleConstants.FONT_WEIGHT)
		{
			if (weight.equals(text))
			{
				weightFound = true;
				break;
			}
		}
		

		StyleCombo styleCombo = _fontWeightCombo.getComboControl(null, null);
		
		if (msgMgr != null && !weightFound)
			msgMgr.addMessage("font-weight warning", "Not a valid font weight", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("font-weight warning", styleCombo);
		
		return weightFound;	
	}

	/**
	 * Blank text passes; other text must match a FONT_SIZE_NUMBER entry exactly. A converted value
	 * such as "18px" is accepted only if the array holds that exact string.
	 */
	private boolean validateFontSize() 
	{
		String text = _fontSizeNumberCombo.getText();
		
		if (text == null || text.trim().length() == 0)
			return true;
		
		boolean sizeFound = false;
		
		for (String size: S40StyleConstants.FONT_SIZE_NUMBER)
		{
			if (size.equals(text))
			{
				sizeFound = true;
				break;
			}
		}
		

		StyleCombo styleCombo = _fontSizeNumberCombo.getComboControl(null, null);
		
		if (msgMgr != null && !sizeFound)
			msgMgr.addMessage("font-size warning", "Not a valid font size", null, IMessageProvider.WARNING, styleCombo);
		else
			msgMgr.removeMessage("font-size warning", styleCombo);
		
		return sizeFound;		
	}

	/**
	 * Fills background color, image and repeat in that order. Color falls back to
	 * style.getBackgroundColor(), while the image has no computed fallback and is emptied when
	 * nothing is declared.
	 */
	private void updateBackgroundSection(ICSSStyle style) 
	{
		// Back color
		String colorTxt = null;
		CSSStyleDeclaration dec = null;
		
		if (style instanceof AbstractStyle)
		{
			dec = ((AbstractStyle)style).getDeclaration();
		}

		
		if (dec != null)
		{
			CSSValue cssValue = dec.getPropertyCSSValue("background-color");
			if (cssValue != null)
			{
				colorTxt = cssValue.getCssText();
			}
		}
		
		if (colorTxt == null)
		{
			Object color = style.getBackgroundColor();			
			if (color instanceof RGB)
			{
				colorTxt = S40ColorUtil.getStringColor((RGB)color);
			}
			else if (color instanceof Color)
			{
				colorTxt = S40ColorUtil.getStringColor(((Color)color).getRGB());
			}
		}

		
		_backgroundColorField.setTextWithoutUpdate(colorTxt);
		validateColorField(_backgroundColorField);
		
		// Back image
		String bgImageTxt = null;

		// Image text is rewritten only for a declared value; the path handling below needs the
		// declaration text.
		if (dec != null)
		{
			CSSValue cssValue = dec.getPropertyCSSValue("background-image");
			if (cssValue != null)
			{
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				
                bgImageTxt = cssValue.getCssText();
                // The declared text goes through ResourceUtils.stripURLSyntax, and the result is
                // parsed as a URL; only a file: URL leads to the rewrite into a relative path.
                String path = ResourceUtils.stripURLSyntax(bgImageTxt);
                File target = null;
                try	{
					// A relative reference such as "images/a.png" has no protocol, so new URL
					// throws MalformedURLException, target stays null, and the declared text is
					// shown unchanged.
					URL url = new URL(path);
					if ("file".equals(url.getProtocol())) //$NON-NLS-1$
					{ 
						target = new File(url.getFile());
					}
					
				} catch (MalformedURLException e) 
				{ 
				}
				// With a file target but an input that is not an IDOMNode, the combo keeps its
				// previous text.
				if (target != null) 
				{
					if (input instanceof IDOMNode)
					{
						// The model's base location is resolved as a workspace file, and its
						// location on disk serves as the base. The image path is made relative to
						// it with "/" separators and wrapped as url('...').
						String baseLoc = ((IDOMNode)input).getModel().getBaseLocation();
						Path basePath = new Path(baseLoc);
						IFile iFile = root.getFile(basePath);
						File base = iFile.getLocation().toFile();
						String resultPath = ResourceUtils.getRelativePath(target.getAbsolutePath(), base.getAbsolutePath(), "/"); //$NON-NLS-1$
						_backgroundImageCombo.setTextWithoutUpdate("url('" + resultPath + "')");
					}
				}			
				else
				{
					_backgroundImageCombo.setTextWithoutUpdate(bgImageTxt);
				}
			}
			else
			{
				// No background-image in the declaration empties the combo.
				_backgroundImageCombo.setTextWithoutUpdate("");
			}
		}
		else
		{
			_backgroundImageCombo.setTextWithoutUpdate("");
		}
		
		// Background repeat
		String bgRepeatTxt = null;
		if (dec != null)
		{
			CSSValue cssValue = dec.getPropertyCSSValue("background-repeat");
			if (cssValue != null)
			{
				bgRepeatTxt = cssValue.getCssText();
			}
		}
		
		// Repeat: declared text first, else a String computed value; otherwise the combo keeps its
		// previous text.
		if (bgRepeatTxt == null)
		{
			Object bgRepeat = style.getStyleProperty("background-repeat");       
	        if (bgRepeat instanceof String)
	        {
	        	_backgroundRepeatCombo.setTextWithoutUpdate(bgRepeat.toString());
	        }
		}
		else
		{
			_backgroundRepeatCombo.setTextWithoutUpdate(bgRepeatTxt);
		}		
        
        // Validates the repeat text just placed in the combo.
        validateRepeat();
	}

	/**
	 * Lets the user pick an image from the project that holds the edited model, then writes it
	 * into the image combo as a relative url('...'). Does nothing unless the input is an IDOMNode.
	 */
	private void showImageBrowseDialog()
	{
		if (!(input instanceof IDOMNode))
	    	return;
		
		// The base location becomes a workspace file; its project is the root of the dialog's
		// tree, and its location on disk is the base for the relative path.
		String baseLoc = ((IDOMNode)input).getModel().getBaseLocation();
		Path resPath = new Path(baseLoc);
        IFile resFile = ResourcesPlugin.getWorkspace().getRoot().getFile(resPath);
        
        // The active shell of the workbench display becomes the dialog's parent.
        Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(shell, new WorkbenchLabelProvider(), new WorkbenchContentProvider());
        IProject project = resFile.getProject();
        dialog.setInput(project);

		resPath = null;
		IResource resource = null;
		// Lower-case and upper-case spellings of each extension are listed, so files named in
		// either form are accepted.
		String[] filter = new String[] {"jpg", "png", "jpeg", "gif", "JPG", "JPEG", "PNG", "GIF"};
		
		ResourceFilter imageFilter = new ResourceFilter(filter, null);
		
		dialog.addFilter(imageFilter);
		dialog.setAllowMultiple(false);
		dialog.setTitle("Select Background Image!!!");
		dialog.setMessage("Select Background Image!!!");
		// Returns OK only when the first selected element is an IFile; the error status for a
		// folder or project keeps the dialog from accepting it.
		dialog.setValidator(new ISelectionStatusValidator() 
		{
			public IStatus validate(Object[] selection) 
			{
				if (selection != null && selection.length > 0 && selection[0] instanceof IFile)
				{
					return new Status(IStatus.OK, Activator.PLUGIN_ID, IStatus.OK, "", null);
				}
				
				return new Status(IStatus.ERROR, Activator.PLUGIN_ID, IStatus.ERROR, "", null);
			}
		});		
		
        if (dialog.open() == Window.OK)
        {
        	// Multiple selection is off and the validator admits only files, so the first result
        	// is cast to IFile.
        	IFile res = (IFile)dialog.getFirstResult();
        	
            File target = res.getLocation().toFile();

            File base = resFile.getLocation().toFile();
    		
    		// The chosen file's path is made relative to the model file's location with "/"
    		// separators, the same form updateBackgroundSection produces for a file: URL.
    		String path = ResourceUtils.getRelativePath(target.getAbsolutePath(), base.getAbsolutePath(), "/"); //$NON-NLS-1$    		
    		String text = "url('" + path + "')";
    		 
    		// setText is used here, where the update methods use setTextWithoutUpdate.
    		_backgroundImageCombo.setText(text);
        }
	}
}
