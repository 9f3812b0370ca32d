// Stand-in for the HTML validation reporter of WTP's HTML UI (package org.eclipse.wst.html.internal.validation of
// older WTP): passes the messages of HTML source validators on to a validation framework reporter, as problems of
// the file at their offset and line.
package org.eclipse.wst.html.internal.validation;

import java.util.Locale;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.validate.ValidationMessage;
import org.eclipse.wst.sse.core.internal.validate.ValidationReporter;
import org.eclipse.wst.validation.internal.core.Message;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

public class HTMLValidationReporter implements ValidationReporter {

	private final IValidator owner;
	private final IReporter reporter;
	private final IFile file;
	private final IStructuredModel model;

	public HTMLValidationReporter(IValidator owner, IReporter reporter, IFile file, IStructuredModel model) {
		this.owner = owner;
		this.reporter = reporter;
		this.file = file;
		this.model = model;
	}

	public void report(ValidationMessage message) {
		if (message == null || reporter == null) {
			return;
		}
		int severity = message.getSeverity() == 1 ? IMessage.HIGH_SEVERITY
				: message.getSeverity() == 2 ? IMessage.NORMAL_SEVERITY : IMessage.LOW_SEVERITY;
		final String text = message.getMessage();
		Message problem = new Message(null, severity, text, null, file) {
			@Override
			public String getText(Locale locale, ClassLoader classLoader) {
				return text;
			}
		};
		problem.setOffset(message.getOffset());
		problem.setLength(message.getLength());
		int line = model == null ? -1 : model.getStructuredDocument().getLineOfOffset(message.getOffset());
		if (line >= 0) {
			problem.setLineNo(line + 1);
		}
		reporter.addMessage(owner, problem);
	}
}
