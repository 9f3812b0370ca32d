package com.nokia.wt.designer.parts;

import com.nokia.wt.designer.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.commands.Command;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

/**
 * Sets style properties of an element where S40DOMStyleUtil.insertStyle puts them (inline, #id rule,
 * .class rules, style attribute). The map is copied, since callers clear theirs after execute.
 */
public class S40ChangeStyleCommand extends Command {

    private final IDOMElement element;
    private final Map styles;

    public S40ChangeStyleCommand(IDOMElement element, Map styles) {
        super(Messages.ChangeStyleCommand);
        this.element = element;
        this.styles = new HashMap(styles);
    }

    public void execute() {
        S40DOMStyleUtil.insertStyle(element, "style", styles); //$NON-NLS-1$
    }

    public boolean canUndo() {
        return false;
    }
}
