// Stand-in for org.chromium.debug.core.model.DestructingGuard of the Chrome DevTools SDK's debug
// model: undoes the steps of a set-up unless the set-up got through.
package org.chromium.debug.core.model;

import java.util.ArrayList;
import java.util.List;

public class DestructingGuard {

	private final List<Runnable> destructors = new ArrayList<Runnable>();

	private boolean discharged;

	/** Registers a step to undo. */
	public void addValue(Runnable destructor) {
		destructors.add(destructor);
	}

	/** The set-up got through: nothing is undone. */
	public void discharge() {
		discharged = true;
	}

	/** Undoes the registered steps, last first, unless discharged. */
	public void doFinally() {
		if (discharged) {
			return;
		}
		for (int i = destructors.size() - 1; i >= 0; i--) {
			try {
				destructors.get(i).run();
			} catch (RuntimeException e) {
				// the other steps are still undone
			}
		}
		destructors.clear();
	}
}
