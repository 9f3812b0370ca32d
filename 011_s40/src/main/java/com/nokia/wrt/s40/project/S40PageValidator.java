package com.nokia.wrt.s40.project;

import com.nokia.wrt.core.util.MessageManager;
import com.nokia.wrt.core.util.Util;
import com.nokia.wrt.core.validator.W3CWidgetValidator;
import com.nokia.wrt.project.IProjectPageValidation;

import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * An implementation of the IProjectPageValidation interface to validate the 
 * various attributes.
 *
 */
public class S40PageValidator extends IProjectPageValidation {
	
	/**
	 * The validator instance to check for the URL 
	 */
	private W3CWidgetValidator validator = new W3CWidgetValidator(); 
		
	/**
	 * This API validates the entries in the new S40 Project page.
	 */
	public MessageManager validateProjectPage(Map<String,Object> pageValues) {
		return validatepage(pageValues);
	}
	
	/**
	 * This API validates the widget identifier
	 */
	@Override
	public MessageManager validIdentifier(String uniqueId) {
		// An empty identifier reports the mandatory error. Any other value must pass the URL
		// check. Both are reported as ERROR.
		if(uniqueId.length() == 0)
			return new MessageManager(Messages.S40PageValidator_ErrorMandatoryId, IMessageProvider.ERROR);
		if(!(validator.checkForURL(uniqueId)))
			return new MessageManager(Messages.S40PageValidator_ErrorMalformedId, IMessageProvider.ERROR);
		return null;
	}
	
	/**
	 * This API validates the application name.
	 */
	@Override
	public MessageManager validateAppName(String appName) {
		
		// Any application name is accepted.
		return null;
	}
	
	/**
	 * This API validates the widget version.
	 */
	@Override
	public MessageManager validateVersion(String version) {
		
		return Util.validateWidgetVersion(version);
	}

	/**
	 * Returns the default display name
	 */
	@Override
	public String getDefaultDisplayName(String projectName) {
		
		return projectName;
	}

	/**
	 * Returns the default identifier
	 */
	@Override
	public String getDefaultUniqueId(String dispName) {
		
		String uId = "";
		/*
		 * Removing &lt; and &gt;
		 */
		dispName = dispName.replaceAll("&amp;", "&");
		dispName = dispName.replaceAll("&lt;", "");
		dispName = dispName.replaceAll("&gt;", "");
		if (dispName.length() > 0) {
			dispName = dispName.replaceAll("&", "&amp;");
			uId += "http://" + dispName;
		}
		return uId;
	}

}
