/*
 * Answers a simulator ResourceMonitor request that asks whether a web app's packaged contents
 * changed since the last preview. handleRequest maps the params' webapp path to a workspace file
 * and its project. It then unpacks the previous .localpreview.wgt into .preview/.snapshot and
 * repackages the project, unpacking the result into .preview/.curPkg and making it the new
 * .localpreview.wgt. Finally it compares the two trees with the Eclipse compare Differencer. The
 * reply goes out through WDESimChannel.write as NoChange, as FilesModified with the package path,
 * or as InvalidApp when packaging yields nothing. The static listening field keeps only the newest
 * instance registered, and it reports InvalidApp and stops the server when the monitored project
 * is about to be deleted.
 */
package com.nokia.wrt.wdesimchannel;

import com.nokia.wrt.core.packager.WRTPackagerConstants;
import com.nokia.wrt.core.project.IPackager;
import com.nokia.wrt.core.projecttypes.ProjectType;
import com.nokia.wrt.core.projecttypes.ProjectTypeRepository;
import com.nokia.wrt.core.util.UnZip;

import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.internal.BufferedResourceNode;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.compare.structuremergeviewer.IDiffContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.json.simple.JSONObject;

public class ResMonitorRequestHandler extends SimRequest implements
        IResourceChangeListener {
    /**
     * Folder under the project root that holds the preview package and the two unpacked trees
     * compared by handleRequest.
     */
    public static final String PREVIEW_DIR = ".preview";
    /**
     * After each request this file holds the newest package, so it is the baseline that the next
     * request unpacks into .snapshot.
     */
    public static final String PREVIEW_WGT = ".localpreview.wgt";
    /**
     * Name passed to the packager; the file it returns is copied onto .localpreview.wgt and then
     * deleted.
     */
    public static final String PREVIEW_PKG_NAME = ".localpreview";
    private static final String CURPKG_DIR = ".curPkg";
    private static final String SNAPSHOT_DIR = ".snapshot";
    /**
     * Status strings sent back in params.status of the UpdatedFiles reply.
     */
    private static final String NO_CHANGE = "NoChange";
    private static final String FILE_MODIFIED = "FilesModified";
    private static final String INVALID_STATE = "InvalidApp";
    /**
     * The instance now registered with the workspace; it is swapped under the class monitor in the
     * constructor.
     */
    private static ResMonitorRequestHandler listening;
    /**
     * Set by handleRequest once the webapp path resolves, and read by resourceChanged; while it is
     * null, no PRE_DELETE event matches.
     */
    private IProject monitoredProject;

    public ResMonitorRequestHandler() {
        // A new instance is made for each ResourceMonitor message; only the newest one stays
        // registered as a workspace listener.
        synchronized (ResMonitorRequestHandler.class) {
            if (listening != null)
                ResourcesPlugin.getWorkspace().removeResourceChangeListener(listening);
            listening = this;
        }
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }

    @Override
    public void handleRequest(JSONObject request) {
        String method = (String) request.get("method");
        // Every message must carry params with a webapp entry; only CoreException is caught below.
        JSONObject params = (JSONObject) request.get("params");
        String path = (String) params.get("webapp");

        try {
            // getFileForLocation gives null for a location outside the workspace, and such a
            // request gets no reply.
            IFile wgtFile = ResourcesPlugin.getWorkspace().getRoot()
                    .getFileForLocation(new Path(path));
            if (wgtFile == null)
                return;
            IProject project = wgtFile.getProject();
            if (project == null)
                return;
            monitoredProject = project;
            // The snapshot must be unpacked first, because prepareCurrentPkgTree overwrites
            // .localpreview.wgt with the new package; in the other order both trees would come
            // from the same package.
            IFolder oldContents = prepareSnapshotTree(project);
            IFolder currContents = prepareCurrentPkgTree(project);

            // A null tree means the packager returned no file. Returning here skips the cleanup
            // below, so .snapshot stays until the next request deletes and rebuilds it.
            if (currContents == null) {
                WdeResMonitorRequest wdeReqTemp = new WdeResMonitorRequest("",
                        INVALID_STATE);
                System.out.println("\n Message to simualtor");
                System.out.println(wdeReqTemp.toJSONString());
                WDESimChannel.write(wdeReqTemp.toJSONString());
                return;
            }
            // visit is overridden so that each difference found becomes a DiffNode under its
            // parent, giving a tree whose root findDifferences returns.
            Differencer differencer = new Differencer() {
                @Override
                protected Object visit(Object parent, int description,
                        Object ancestor, Object left, Object right) {
                    return new DiffNode((IDiffContainer) parent, description,
                            (ITypedElement) ancestor, (ITypedElement) left,
                            (ITypedElement) right);
                }
            };

            // The comparison is two-way (false), with no monitor, data or ancestor, the old tree
            // on the left and the new one on the right; the result is null when the trees match.
            DiffNode fRoot = (DiffNode) differencer.findDifferences(false, null, null,
                    null, new BufferedResourceNode(oldContents),
                    new BufferedResourceNode(currContents));

            if (fRoot == null) {// No Change Content
                WdeResMonitorRequest wdeReq = new WdeResMonitorRequest("",
                        NO_CHANGE);
                System.out.println("\n Message to simualtor");
                System.out.println(wdeReq.toJSONString());
                WDESimChannel.write(wdeReq.toJSONString());

            } else { // Changed Content.
                // Absolute filesystem path of .localpreview.wgt, which by now holds the freshly
                // built package.
                String wgtpath = project.getFolder(PREVIEW_DIR)
                        .getFile(PREVIEW_WGT).getLocation().toFile()
                        .getAbsolutePath();
                WdeResMonitorRequest wdeReq = new WdeResMonitorRequest(wgtpath,
                        FILE_MODIFIED);
                System.out.println("\n Message to simualtor");
                System.out.println(wdeReq.toJSONString());
                WDESimChannel.write(wdeReq.toJSONString());
            }

            // Both unpacked trees are removed once the reply is sent; .localpreview.wgt is kept as
            // the next baseline.
            if (oldContents.exists())
                oldContents.delete(true, null);
            if (currContents.exists())
                currContents.delete(true, null);
            project.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds .preview/.snapshot from .localpreview.wgt, deleting any earlier tree first, and
     * marks it excluded; these are the steps of prepareSnapshotTree, without returning the folder.
     */
    private static void updateSnapshot(IProject project) throws CoreException {
        IFile snapshot = project.getFolder(PREVIEW_DIR).getFile(PREVIEW_WGT);
        IFolder snapshotDir = project.getFolder(PREVIEW_DIR).getFolder(
                SNAPSHOT_DIR);
        if (snapshotDir.exists())
            snapshotDir.delete(true, null);
        snapshotDir.create(true, true, null);
        // Extract snapshot.wgt to snapshot folder
        UnZip unzip = new UnZip(false);
        unzip.extract(snapshot.getLocation().toFile().getAbsolutePath(),
                snapshotDir.getLocation().toFile().getAbsolutePath());
        // UnZip is given filesystem paths, so the workspace sees the extracted files only after
        // this refresh, and excludeFolder can visit only resources the workspace knows.
        snapshotDir.refreshLocal(IResource.DEPTH_INFINITE, null);
        excludeFolder(snapshotDir);
    }

    /**
     * Recreates .preview/.snapshot from the current .localpreview.wgt and returns it with every
     * resource in it marked excluded.
     */
    private static IFolder prepareSnapshotTree(final IProject project)
            throws CoreException {
        IFile snapshot = project.getFolder(PREVIEW_DIR).getFile(PREVIEW_WGT);
        IFolder snapshotDir = project.getFolder(PREVIEW_DIR).getFolder(
                SNAPSHOT_DIR);
        if (snapshotDir.exists())
            snapshotDir.delete(true, null);
        snapshotDir.create(true, true, null);
        // Extract snapshot.wgt to snapshot folder
        UnZip unzip = new UnZip(false);
        unzip.extract(snapshot.getLocation().toFile().getAbsolutePath(),
                snapshotDir.getLocation().toFile().getAbsolutePath());
        snapshotDir.refreshLocal(IResource.DEPTH_INFINITE, null);
        excludeFolder(snapshotDir);
        return snapshotDir;
    }

    /**
     * Packages the project with the packager of its project type, unpacks the result into
     * .preview/.curPkg and installs the package as .localpreview.wgt; it returns null when the
     * packager yields no file.
     */
    private static IFolder prepareCurrentPkgTree(final IProject project)
            throws CoreException {
        ProjectType projType = ProjectTypeRepository.getInstance()
                .getProjecType(project);
        IPackager packager = projType.getPackager();
        // The package is written to the project's own location under the name .localpreview.
        IFile previewPkg = packager.packageProject(project, project
                .getLocation().toFile().getAbsolutePath(), PREVIEW_PKG_NAME,
                false);
        if (previewPkg == null)
            return null;

        IFolder curPkgDir = project.getFolder(PREVIEW_DIR)
                .getFolder(CURPKG_DIR);
        if (curPkgDir.exists())
            curPkgDir.delete(true, null);
        curPkgDir.create(true, true, null);
        // Extract contents of newly generated pkg to curPkg
        UnZip unzip = new UnZip(false);
        unzip.extract(previewPkg.getLocation().toFile().getAbsolutePath(),
                curPkgDir.getLocation().toFile().getAbsolutePath());
        curPkgDir.refreshLocal(IResource.DEPTH_INFINITE, null);
        excludeFolder(curPkgDir);

        // Copy the current changed pkg into pkg localpreview.wgt
        IFolder previewDir = project.getFolder(PREVIEW_DIR);
        // The previous baseline is deleted and the new package is copied in its place, after
        // .snapshot has already been taken from the old one.
        IFile wgtsnapshot = project.getFolder(PREVIEW_DIR).getFile(PREVIEW_WGT);
        if (wgtsnapshot.exists())
            wgtsnapshot.delete(true, null);
        previewPkg.copy(wgtsnapshot.getProjectRelativePath(), true, null);
        previewDir.refreshLocal(IResource.DEPTH_INFINITE, null);
        // This marks the whole .preview folder, so the new .localpreview.wgt and both trees carry
        // the exclude property.
        excludeFolder(previewDir);
        // Only the copy inside .preview is kept; the package written at the project root is
        // removed.
        previewPkg.delete(true, null);
        return curPkgDir;
    }

    /**
     * Sets the packager's exclude property to "true" on the folder and on every file and folder
     * beneath it.
     */
    private static void excludeFolder(IFolder folder) throws CoreException {
        folder.setPersistentProperty(
                WRTPackagerConstants.EXCLUDE_PROPERTY,
                Boolean.TRUE.toString());
        folder.accept(new IResourceVisitor() {
            @Override
            public boolean visit(final IResource resource)
                    throws CoreException {
                if (resource instanceof IFile) {
                    final IFile file = (IFile) resource;
                    file.setPersistentProperty(
                            WRTPackagerConstants.EXCLUDE_PROPERTY,
                            Boolean.TRUE.toString());
                } else if (resource instanceof IFolder) {
                    IFolder folder = (IFolder) resource;
                    folder.setPersistentProperty(
                            WRTPackagerConstants.EXCLUDE_PROPERTY,
                            Boolean.TRUE.toString());
                }
                // Returning true makes accept descend into each child folder, so the whole subtree
                // is marked.
                return true;
            }

        });
    }

    /**
     * Called for every workspace change while this instance is registered. The event type is
     * tested first, because getResource can be null for other event types.
     */
    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        System.out.println("ResMonitorRequestHandler:resourceChanged++");
        // PRE_DELETE of the monitored project: the simulator is told the app is invalid, and the
        // server is stopped with any error ignored.
        if (event.getType() == IResourceChangeEvent.PRE_DELETE
                && event.getResource().equals(monitoredProject)) {
            WdeResMonitorRequest wdeReqTemp = new WdeResMonitorRequest("",
                    INVALID_STATE);
            System.out.println("\n Message to simualtor");
            System.out.println(wdeReqTemp.toJSONString());
            WDESimChannel.write(wdeReqTemp.toJSONString());
            try {
                WDESimChannel.getInstance().stopServer();
            } catch (Exception e) {
            }
        }
        System.out.println("ResMonitorRequestHandler:resourceChanged--");

    }
}
