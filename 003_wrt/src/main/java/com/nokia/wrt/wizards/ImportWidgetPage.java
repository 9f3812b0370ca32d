/*
 * Lets the user pick a web app to import, by typing a path or browsing, and runs checkImport on
 * each chosen path. A .wgt or .wgz archive is first unpacked into a new temporary folder, and the
 * config file found there, or a config.xml given directly, is read to pick a project type from its
 * feature names. On success the page stores the path for getWidgetPathText, asks the type's import
 * handler to add its pages to the owning wizard, hands the type to that wizard and marks itself
 * complete. On failure it shows an error and stays incomplete.
 */
package com.nokia.wrt.wizards;

import com.nokia.wrt.core.Messages;
import com.nokia.wrt.core.project.IImportHandler;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.core.util.UnZip;
import com.nokia.wrt.core.widgetmodel.W3CFeatureElement;
import com.nokia.wrt.core.widgetmodel.W3CWidgetModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportWidgetPage extends WizardPage {

    /**
     * Path the wizard reads through getWidgetPathText. It is written only when checkImport finds a
     * project type, so it is null before the first success and keeps the last accepted value after
     * a later failed check.
     */
    private String widgetPath;
    
    private ImportWidgetProjectWizard importWidgetProjectWizard;

    private Text widgetPathText;
    private ProjectType projectType;
    
    /**
     * Project name offered to the import handler: the archive name without its extension, or else
     * the name of the config file's folder. It is reset at the start of every check.
     */
    private String widgetNameCandidate = ""; //$NON-NLS-1$

    private IImportHandler importHandle;

    /**
     * The page starts incomplete, so the wizard cannot advance until checkImport accepts a path.
     */
    public ImportWidgetPage( String title, String description, ImportWidgetProjectWizard importWiz)
    {
        super(Messages.getString("ImportProjectPage.Name")); //$NON-NLS-1$
        importWidgetProjectWizard = importWiz;
        setTitle(title);
        setDescription(description);
        setPageComplete(false);
    }

    public void createControl( final Composite parent )
    {
        Composite container = new Composite(parent, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 10;
        gridLayout.numColumns = 3;
        container.setLayout(gridLayout);

        Label widgetNameLabel = new Label(container, SWT.NONE); 
        widgetNameLabel.setText(Messages.getString("ImportWidgetPage.TxtImportWebApp")); //$NON-NLS-1$

        widgetPathText = new Text(container, SWT.BORDER);
        widgetPathText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        // Runs the full check on every edit, so each change that leaves the field naming an
        // existing archive unpacks it again.
        widgetPathText.addModifyListener(new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                checkImport(widgetPathText.getText());
            }
        });

        Button browseButton = new Button(container, SWT.PUSH);
        browseButton.setText(Messages.getString("ImportWidgetPage.TxtBrowse")); //$NON-NLS-1$
        browseButton.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected( SelectionEvent e )
            {
                String dirPath = ""; //$NON-NLS-1$
                FileDialog wrtFileSelectionDlg = new FileDialog(parent.getShell());
                wrtFileSelectionDlg.setFilterPath(null);
                // On macOS and Linux the first filter accepts any .xml or .wgt file, while
                // elsewhere it lists config.xml and Config.xml by name. In both cases the second
                // filter shows only .wgt files.
                if( "macosx".equals(Platform.getOS()) || "linux".equals(Platform.getOS()) ) {
                        wrtFileSelectionDlg.setText(Messages.getString("ImportWidgetPage.TxtSelectWidget")); //$NON-NLS-1$
                        wrtFileSelectionDlg.setFilterExtensions(new String[] { "*.xml;*.wgt;", "*.wgt" }); //$NON-NLS-1$ //$NON-NLS-2$
                        String[] names = { Messages.getString("ImportWidgetPage.TxtAllFiles"), //$NON-NLS-1$
                                           Messages.getString("ImportWidgetPage.TxtQTWRT") }; //$NON-NLS-1$
                        wrtFileSelectionDlg.setFilterNames(names);
                }
                else
                {
                        wrtFileSelectionDlg.setText(Messages.getString("ImportWidgetPage.TxtSelectWidget")); //$NON-NLS-1$
                        wrtFileSelectionDlg.setFilterExtensions(new String[] { "config.xml;Config.xml;*.wgt", "*.wgt" }); //$NON-NLS-1$ //$NON-NLS-2$
                        String[] names = { Messages.getString("ImportWidgetPage.TxtAllFiles"), //$NON-NLS-1$
                                           Messages.getString("ImportWidgetPage.TxtQTWRT") }; //$NON-NLS-1$
                        wrtFileSelectionDlg.setFilterNames(names);
                }

                dirPath = wrtFileSelectionDlg.open();
                if( dirPath != null )
                    widgetPathText.setText(dirPath);
                // Checks the field again even when the dialog was cancelled and open returned
                // null, so the page state matches the text still shown.
                checkImport(widgetPathText.getText());
            }

            public void widgetDefaultSelected( SelectionEvent e )
            {
            }
        });

        setControl(container);          
    }
    
    /**
     * Returns the Info.plist inside the first entry of the extracted folder, matching the name
     * without regard to case. It returns null when the folder or that entry cannot be listed or
     * holds no such file. Only the first listed entry is searched, and File.listFiles gives no
     * order, so with several top-level entries the result depends on which entry comes first.
     */
    private File findInfoPlist(String path) {
        File[] fileList = new File( path ).listFiles();
        if (fileList == null || fileList.length == 0)
            return null;
        
        fileList = fileList[0].listFiles();
        if (fileList == null)
            return null;
        
        for (File infoPlist : fileList) {
            if (infoPlist.getName().toLowerCase().compareTo( "info.plist" ) == 0 ) //$NON-NLS-1$ 
                return infoPlist;
        }
        
        return null;
    }

    /**
     * Only a file named exactly config.xml is parsed for features. Any other existing file,
     * including an Info.plist found in a .wgz, leaves the project type unset and ends in the
     * missing-feature error. A directory fails the isFile test below and gets the select-config
     * error.
     */
    public void checkImport( String path )
    {
        widgetNameCandidate = ""; //$NON-NLS-1$
        // find Config.xml from provided path - can be directory, file name or file.
        File file = new File(path);
        String projectTypeId = null;
        File confDoc = file;
        String tmpPath = path;
        if( !file.exists() )
        {
            setErrorMessage(Messages.getString("ImportWidgetPage.ErrSelectebAppConfigFile")); //$NON-NLS-1$
            setPageComplete(false);
            return;
        } else {
            
                    // Example: for /work/MyApp.wgt the name candidate is MyApp, and a random long
                    // of 4821937465021 gives a temp folder named after its first seven characters,
                    // 4821937.
                    if (file.isFile() && (file.getName().endsWith( "wgt" ) || file.getName().endsWith( "wgz" ))) {
                            // path is for *.wgt or *.wgz file, extract Config.xml first
                            widgetNameCandidate = file.getName().substring( 0,file.getName().lastIndexOf('.') );
                            Random random = new Random();
                            tmpPath = System.getProperty("java.io.tmpdir") + System.getProperty("file.separator") //$NON-NLS-1$, $NON-NLS-2$
                                            + String.valueOf( random.nextLong() ).substring(0,7);

                            // The archive is unpacked before any config lookup, and a .wgt is
                            // expected to hold config.xml at its top level.
                            new File( tmpPath ).mkdir();
                            UnZip unzip = new UnZip( false );
                            unzip.extract( file.getAbsolutePath(), tmpPath);

                            if (file.getName().endsWith( "wgt" )) { //$NON-NLS-1$
                                    confDoc = new File( tmpPath + System.getProperty("file.separator") + "config.xml" );  //$NON-NLS-1$, $NON-NLS-2$
                                    tmpPath = confDoc.getAbsolutePath();
                            } else if (file.getName().endsWith( "wgz" )) {  //$NON-NLS-1$
                                    //       extract/_MACOSX/SmallWidget/Info.plist or
                                    //       extract/SmallWidget.app/Info.plist
                                    File tmpFile = findInfoPlist( tmpPath );
                                    if (tmpFile != null) 
                                    {
                                        confDoc = tmpFile;
                                        tmpPath = confDoc.getAbsolutePath();
                                    }
                            }
                    } 

            
            // By here confDoc is the extracted config.xml or Info.plist, the archive itself when
            // no Info.plist was found, or the path as given.
            if( confDoc.exists() && confDoc.isFile() )
            {
                if (confDoc.getName().compareTo( "config.xml" ) == 0 )  //$NON-NLS-1$
                {
                    W3CWidgetModel widgetModel = new W3CWidgetModel(confDoc, true);
                    List<W3CFeatureElement> featureList = new ArrayList<W3CFeatureElement>();
                    boolean validConfig;
                    // Any exception while reading the feature list marks the file invalid. A null
                    // list is accepted and simply matches no feature.
                    try{
                        validConfig = true;
                        featureList = widgetModel.getFeatureList();
                    }catch(Exception e){
                        validConfig = false;
                    }
                    if(!validConfig){
                        setErrorMessage(Messages.getString("ImportWidgetPage.MsgSelectValidConfigFile")); //$NON-NLS-1$
                        setPageComplete(false);
                        return;
                    }
                    
                    if(featureList != null)
                    {
                        for( W3CFeatureElement elem : featureList )
                        {
                            // The first feature whose name starts with the localized feature
                            // prefix selects the fixed project type id. Without such a feature the
                            // check fails below.
                            if( elem.getName().startsWith( Messages.getString("S40Project.Feature")) ) //$NON-NLS-1$
                            {
                                projectTypeId = "S40 1.x"; //$NON-NLS-1$
                                break;
                            }
                        }
                    }
                }
                // Example: /work/app/config.xml gives the name app when no archive name was taken.
                if( widgetNameCandidate.length() == 0 )
                    widgetNameCandidate = confDoc.getParentFile().getName();
                
                // On success the steps run in this order: store the path, let the type add its
                // pages, then clear the error and complete the page, which enables Next.
                if( projectTypeId != null )
                {
                    widgetPath = tmpPath;
                    nextPageForProject(projectTypeId, widgetNameCandidate);
                    setErrorMessage(null);
                    setPageComplete(true);
                } else {
                    setPageComplete(false);
                    setErrorMessage(Messages.getString("ImportWidgetPage.MsgSelectValidConfigFilewithFeatureTag"));                 //$NON-NLS-1$
                } 
                return;
            } else {
                setErrorMessage(Messages.getString("ImportWidgetPage.ErrSelectebAppConfigFile")); //$NON-NLS-1$
                setPageComplete(false);
                return;
            }
        }
    }

    public void setVisible( boolean visible )
    {
        super.setVisible(visible);
    }

    public String getWidgetPathText()
    {
        return widgetPath;
    }
    
    /**
     * Resolves the type from the repository and lets its import handler add pages using the
     * current name candidate. It then records the type on the wizard, where performFinish uses it
     * to create and import the project. This runs on every successful check.
     */
    private void nextPageForProject( String projectTypeId, String widgetName ) {
            projectType = ProjectTypeRepository.getInstance().getProjectType(projectTypeId);
            importHandle = projectType.getImportHandler();
            importHandle.addPages( widgetNameCandidate, importWidgetProjectWizard );
            importWidgetProjectWizard.setProjectType( projectType ); 
    }
}
