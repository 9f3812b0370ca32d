package com.nokia.wrt.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.wrt.sampledata.RestoreSampleDataActionDelegate;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

class RestoreSampleDataTest {

    @Test
    void emptyDataFolderIsFilledWithTheTypesSampleData() throws Exception {
        IProject project = TestProjects.create("samples", TestProjects.WRT, TestProjects.TEST_TYPE);
        project.getFolder("data").create(true, true, null);

        RestoreSampleDataActionDelegate action = new RestoreSampleDataActionDelegate();
        action.selectionChanged(null, new StructuredSelection(project.getFile("config.xml")));
        action.run(null);

        assertTrue(project.getFile("data/items.json").exists());
    }
}
