/*
 * Applies one CSS property change to one element by putting the property and value into a
 * single-entry map and executing an S40ChangeStyleCommand directly; when the action is already
 * checked, run does nothing.
 */
package com.nokia.wt.designer.actions.single;

import com.nokia.wt.designer.parts.S40ChangeStyleCommand;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jst.pagedesigner.actions.single.ChangeStylePropertyAction;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

public class S40ChangeStylePropertyAction extends ChangeStylePropertyAction {

    private IDOMElement _ele;
    private String _cssProperty;
    private String _cssValue; 
    
    public S40ChangeStylePropertyAction(String text, IDOMElement ele, String cssProperty, String cssValue){
        super(text,ele,cssProperty,cssValue);
        _ele=ele;
        _cssProperty=cssProperty;
        _cssValue=cssValue;
    }
    
    /**
     * Returns early when checked; otherwise the values stored by the constructor feed the command,
     * and the command's execute is called directly here.
     */
    public void run() {
        if (isChecked()) {
            return;
        }
        Map map= new HashMap();
        map.put(_cssProperty, _cssValue);
        S40ChangeStyleCommand command = new S40ChangeStyleCommand(_ele, map);
        command.execute();
    }

}
