/*
 * Checks the HTML validation warnings on pages of Series 40 web app projects made by S40Projects,
 * comparing the markers, as line, severity and message strings, against expected lists in order.
 * The first test uses a project created with no runtime version, whose messages name runtime 2.0,
 * plus a plain page that must get no markers; the second uses runtime 1.0, where more elements and
 * attributes are unsupported.
 */
package com.nokia.wrt.jsdt.tests;

import static com.nokia.wrt.jsdt.tests.S40Projects.create;
import static com.nokia.wrt.jsdt.tests.S40Projects.markers;
import static com.nokia.wrt.jsdt.tests.S40Projects.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

/**
 * HTML elements and attributes of a Series 40 web app page against the table of its runtime
 * version, and the input, select and li rules.
 */
class S40HTMLValidationTest {

    /**
     * Marker type of the WST validation framework; only markers of this type are compared.
     */
    private static final String VALIDATION_PROBLEM = "org.eclipse.wst.validation.problemmarker2";

    private static final String PAGE = "<!DOCTYPE html>\n<html>\n<head><title>T</title></head>\n<body onload=\"go()\">\n"
            + "<section id=\"s\"><div foo=\"1\" data-x=\"2\">x</div></section>\n"
            + "<input type=\"text\" width=\"10\"><input type=\"image\" width=\"10\" pattern=\"a\">\n"
            + "<select size=\"3\"></select><select size=\"3\" multiple=\"multiple\"></select>\n"
            + "<ul><li value=\"2\">a</li></ul><ol><li value=\"2\">b</li></ol>\n</body>\n</html>\n";

    private static final String RUNTIME = " is not supported by the Series 40 web app runtime ";

    @Test
    void unsupportedElementsAndAttributesGetProblems() throws Exception {
        IProject project = create("HtmlRules", null);
        IFile page = write(project, "index.html", PAGE);
        // Plain class and onclick attributes must raise nothing.
        IFile clean = write(project, "clean.html", "<html>\n<body>\n<p class=\"a\" onclick=\"go()\">x</p>\n</body>\n</html>\n");
        // Under 2.0, section, data-x, onload and the image input's pattern pass; only the unknown
        // foo and three conditional rules warn: width on a text input, size on a select without
        // multiple, and value on li inside ul.
        assertEquals(List.of(
                "5 warning: The attribute \"foo\" of <div>" + RUNTIME + "2.0",
                "6 warning: The attribute \"width\" of <input> is supported by the Series 40 web app runtime 2.0"
                        + " only when type is \"image\"",
                "7 warning: The attribute \"size\" of <select> is supported by the Series 40 web app runtime 2.0"
                        + " only with \"multiple\"",
                "8 warning: The attribute \"value\" of <li> is supported by the Series 40 web app runtime 2.0"
                        + " only inside <ol>"), markers(page, VALIDATION_PROBLEM));
        assertEquals(List.of(), markers(clean, VALIDATION_PROBLEM));
    }

    @Test
    void runtimeVersionTableDecides() throws Exception {
        // The second argument is the runtime version: 1.0 here, null above, where the messages
        // name 2.0.
        IFile page = write(create("HtmlRules10", "1.0"), "index.html", PAGE);
        List<String> found = markers(page, VALIDATION_PROBLEM);
        assertEquals(List.of(
                "5 warning: The attribute \"foo\" of <div>" + RUNTIME + "1.0",
                "5 warning: The element <section>" + RUNTIME + "1.0",
                "6 warning: The attribute \"pattern\" of <input>" + RUNTIME + "1.0"), found.subList(0, 3));
        // Only the first three of six warnings are checked by text; the other three are only
        // counted.
        assertEquals(6, found.size());
    }
}
