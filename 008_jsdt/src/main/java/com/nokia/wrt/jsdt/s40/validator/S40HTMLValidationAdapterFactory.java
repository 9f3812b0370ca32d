/*
 * Adapter factory that gives each DOM node its validator: documents get an
 * S40DocumentPropagatingValidator, elements get an S40ElementPropagatingValidator, and every other
 * node type gets a NullValidator. getInstance creates one shared factory on its first call, and
 * copy returns that shared instance instead of a new factory.
 */
package com.nokia.wrt.jsdt.s40.validator;

import org.eclipse.wst.sse.core.internal.provisional.AbstractAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapterFactory;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Node;

public class S40HTMLValidationAdapterFactory extends
		AbstractAdapterFactory {

	private static S40HTMLValidationAdapterFactory instance = null;

	public S40HTMLValidationAdapterFactory() {
		// The key is the one S40AbstractPropagatingValidator's isAdapterForType accepts, so
		// adapters made here are found under it.
		super(S40AbstractPropagatingValidator.class, true);
	}

	public S40HTMLValidationAdapterFactory(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}
	
	/**
	 * @see org.eclipse.wst.sse.core.internal.provisional.AbstractAdapterFactory#createAdapter(org.eclipse.wst.sse.core.internal.provisional.INodeNotifier)
	 */
	protected INodeAdapter createAdapter(INodeNotifier target) {
		// The cast requires every notifier passed in to be a DOM Node.
		Node node = (Node) target;
		switch (node.getNodeType()) {
			case Node.DOCUMENT_NODE: {
				return new S40DocumentPropagatingValidator();
			}
			case Node.ELEMENT_NODE: {
				return new S40ElementPropagatingValidator();
			}
			default: {
				return new NullValidator();
			}
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance; the public
	 * constructors can still create other factories.
	 */
	public static synchronized S40HTMLValidationAdapterFactory getInstance() {

		if (instance != null) {
			return instance;
		}

		instance = new S40HTMLValidationAdapterFactory();

		return instance;
	}
	
	public INodeAdapterFactory copy() {
		return getInstance();
	}
}
