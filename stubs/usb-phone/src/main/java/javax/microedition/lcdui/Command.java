/*
 * Stands in for javax.microedition.lcdui.Command (MIDP 2.0) on the USB phone stand-in: a soft key
 * or menu entry of a screen.
 */
package javax.microedition.lcdui;

public class Command {

    public static final int SCREEN = 1;

    public static final int CANCEL = 3;

    public static final int OK = 4;

    private final String label;

    private final int commandType;

    private final int priority;

    public Command(String label, int commandType, int priority) {
        this.label = label;
        this.commandType = commandType;
        this.priority = priority;
    }

    public String getLabel() {
        return label;
    }

    public int getCommandType() {
        return commandType;
    }

    public int getPriority() {
        return priority;
    }
}
