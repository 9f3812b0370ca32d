// Stand-in for org.chromium.debug.core.model.Value of the Chrome DevTools SDK's debug model: the
// debug model value of a JavaScript value.
package org.chromium.debug.core.model;

import org.chromium.sdk.JsValue;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class Value extends DebugElement implements IValue {

	private final JsValue value;

	public Value(DebugTargetImpl target, JsValue value) {
		super(target);
		this.value = value;
	}

	public JsValue getJsValue() {
		return value;
	}

	@Override
	public String getModelIdentifier() {
		return getDebugTarget().getModelIdentifier();
	}

	@Override
	public String getReferenceTypeName() throws DebugException {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getValueString() throws DebugException {
		return value.getValueString();
	}

	@Override
	public boolean isAllocated() throws DebugException {
		return true;
	}

	/**
	 * Never gives child variables, even for objects, unlike the debug model's own value, which
	 * lists an object's properties.
	 */
	@Override
	public IVariable[] getVariables() throws DebugException {
		return new IVariable[0];
	}

	@Override
	public boolean hasVariables() throws DebugException {
		return false;
	}
}
