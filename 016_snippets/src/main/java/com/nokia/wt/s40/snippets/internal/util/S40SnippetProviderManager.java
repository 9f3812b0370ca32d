/*
 * Returns a new S40TextSnippetProvider on every lookup; the requested id is ignored.
 */
package com.nokia.wt.s40.snippets.internal.util;

import com.nokia.wt.s40.snippets.ui.S40TextSnippetProvider;

import org.eclipse.wst.common.snippets.core.ISnippetProvider;

public class S40SnippetProviderManager {
	
	public static ISnippetProvider findProvider(String id){
		return new S40TextSnippetProvider();
	}
	
}
