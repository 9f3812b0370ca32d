/*
 * Supplies the label, colour and icon for each library in the wizard's list, based on the
 * project's add-on metadata. A library with an entry in the metadata is shown as included: green
 * with " (Included, New Avail)" when the recorded version differs, red with " (Modified, Replace)"
 * when the metadata marked it modified, and green with " (Included)" otherwise. Other libraries
 * are black with the plain name. Icons are loaded once per icon path and cached, and dispose frees
 * the cached images and the colours this provider created.
 */
package com.nokia.wrt.addon.library;

import com.nokia.wrt.addon.Activator;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

class LibLabelProvider extends LabelProvider implements IColorProvider {
    IProject proj = null;
    AddonXMLMetaData meta = null;

    /**
     * Colours are OS resources made on the current display and freed in dispose.
     */
    final Color green = new Color(Display.getCurrent(), 34, 139, 34);
    final Color black = new Color(Display.getCurrent(), 0, 0, 0);
    final Color grey = new Color(Display.getCurrent(), 220, 220, 220);
    final Color white = new Color(Display.getCurrent(), 255, 255, 255);
    final Color red = new Color(Display.getCurrent(), 255, 0, 0);

    /**
     * The images made so far, by icon file; made once each and disposed with the provider.
     */
    final Map<String, Image> images = new HashMap<String, Image>();

    LibLabelProvider(IProject proj, AddonXMLMetaData meta) {
        this.proj = proj;
        this.meta = meta;
    }

    /**
     * True only when both the project and the metadata were given and the metadata has an addon
     * with the library's pluginId and directory.
     */
    boolean isLibraryInProject(LibraryInfo lib) {
        if ((this.proj != null) && (this.meta != null)) {
            if (this.meta.checkifAlreadyExist(lib.getPluginId(), lib.getDirectory())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A recorded entry whose version attribute differs from the library's counts as upgradable:
     * recorded "1.0" against offered "1.2" gives true, and a library with a null version also
     * gives true, since equals(null) is false.
     */
    boolean canLibraryBeUpgraded(LibraryInfo lib) {
        String v = null;
        if ((this.proj != null) && (this.meta != null)) {
            if ((v = this.meta.getVersionIfExists(lib.getPluginId(), lib.getDirectory())) != null) {
                if (!v.equals(lib.getVersion())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public Color getBackground(Object element) {
        return null;
    }

    public Color getForeground(Object element) {
        if ((element instanceof LibraryInfo) && isLibraryInProject((LibraryInfo) element)) {
            // The version check comes first, so a library that is both outdated and modified is
            // shown green, not red.
            if (canLibraryBeUpgraded((LibraryInfo) element)) {
                return this.green;
            } else {
                // Modified libraries from MetaData should be shown in RED,otherwise GREEN
                if (isLibraryModifiedInProject((LibraryInfo) element)) {
                    return this.red;
                } else {
                    return this.green;
                }
            }
        } else {
            return this.black;
        }
    }

    public Image getImage(Object element) {
        Image img = null;
        if (element instanceof LibraryInfo) {
            String iconFile = ((LibraryInfo) element).getIconFile();
            // The lookup runs before the path check, so a null or empty icon path is also cached
            // under its own key and the default image is made once for it.
            if (images.containsKey(iconFile)) {
                return images.get(iconFile);
            }
            if ((iconFile != null) && (iconFile.length() > 0)) {
                File imgFile = new File(iconFile);
                // A path that is not a regular file leaves img null; that null is cached and no
                // icon is shown.
                if (imgFile.isFile()) {
                    try {
                        img = new Image(Display.getDefault(), imgFile.getAbsolutePath());
                    } catch (SWTException e) {
                        // An image file that cannot be loaded falls back to the bundled default
                        // icon, and the error is logged.
                        img = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/default.gif").createImage();
                        Activator.log(e);
                    }
                }
            } else {
                img = Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/default.gif").createImage();
            }
            images.put(iconFile, img);
        }
        return img;
    }

    @Override
    public void dispose() {
        // Each cached image, including the default-icon copies, is freed once; null entries are
        // skipped.
        for (Image img : images.values()) {
            if (img != null) {
                img.dispose();
            }
        }
        green.dispose();
        black.dispose();
        grey.dispose();
        white.dispose();
        red.dispose();
        super.dispose();
    }

    public String getText(Object element) {
        String extra = "";
        // The label states follow getForeground and are checked in the same order.
        if ((element instanceof LibraryInfo) && isLibraryInProject((LibraryInfo) element)) {
            if (canLibraryBeUpgraded((LibraryInfo) element)) {
                extra = " (Included, New Avail)";
            } else {
                if (isLibraryModifiedInProject((LibraryInfo) element)) {
                    extra = " (Modified, Replace)";
                } else {
                    extra = " (Included)";
                }
            }
        }
        if (element instanceof LibraryInfo) {
            // Two leading spaces indent the name in the list; anything that is not a LibraryInfo
            // gets an empty label.
            return "  " + ((LibraryInfo) element).getName() + extra;
        } else {
            return "";
        }
    }

    /**
     * Compares pluginId and directory against the addon elements that the metadata marked as
     * modified when it was loaded.
     */
    private boolean isLibraryModifiedInProject(LibraryInfo element) {
        List<Element> modifiedElements = this.meta.getModifiedAddonElements();
        String pluginID = element.getPluginId();
        String dirName = element.getDirectory();
        for (Iterator<Element> iterator = modifiedElements.iterator(); iterator.hasNext();) {
            Element addonElement = iterator.next();
            String aPluginID = addonElement.getAttribute("pluginId");
            String aDirName = addonElement.getAttribute("directory");
            if (pluginID.equals(aPluginID) && (dirName.equals(aDirName))) {
                return true;
            }
        }
        return false;
    }
}
