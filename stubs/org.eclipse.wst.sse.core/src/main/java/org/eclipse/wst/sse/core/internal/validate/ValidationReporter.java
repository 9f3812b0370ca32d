// Stand-in for WTP SSE's ValidationReporter: receives the messages of source validators.
package org.eclipse.wst.sse.core.internal.validate;

public interface ValidationReporter {

	void report(ValidationMessage message);
}
