/*
 * Recognises validator messages about MWL library functions and geolocation by matching them
 * against a fixed set of regular expressions; a null message never matches.
 */
package com.nokia.wrt.jsdt.s40.validator;

public class MWLValidationMessages {
	
	private static String[] exprStrings = {
			"^The function (.)* is undefined for the type __mwl$",
			"^The function (.)* from the file __mwl is deprecated",
			"^The function getCurrentPosition\\((.)*\\) is undefined.*",
			"^The function watchPosition\\((.)*\\) is undefined.*",
			"^The function clearWatch\\((.)*\\) is undefined.*",
			"geolocation cannot be resolved or is not a field"
	};
	
	public static boolean isMWLSpecificValidationMsg(String msg){
		boolean matchFound = false;
		if(msg == null){
			return matchFound;
		}
		for(String exp : exprStrings){
			// String.matches must match the whole message, so the last pattern, which has no
			// wildcards, accepts only that exact text.
			if(msg.matches(exp)){
				matchFound = true;
				break;
			}
		}
		return matchFound;
	}

}
