package com.nokia.wt.s40.snippets.internal.model;

import com.nokia.sdt.utils.FileUtils;
import com.nokia.wrt.s40.Activator;
import com.nokia.wt.s40.snippets.internal.palette.S40ModelFactoryForUser;
import com.nokia.wt.s40.snippets.internal.palette.S40UserModelDumper;
import com.nokia.wt.s40.snippets.internal.util.S40SnippetInsertionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.wst.common.snippets.core.ISnippetItem;
import org.eclipse.wst.common.snippets.internal.SnippetDefinitions;
import org.eclipse.wst.common.snippets.internal.palette.SnippetPaletteDrawer;
import org.osgi.framework.FrameworkUtil;

/**
 * The Series 40 snippets palette. Its categories and items are kept in the user's configuration
 * area, &lt;configuration&gt;/com.nokia.wrt.s40/snippets.xml, with the items' resource files beside it in
 * &lt;categoryId&gt;/&lt;itemId&gt;/. The first time there is no such file the default set shipped in this
 * bundle (defaults/com.nokia.wrt.s40) is copied there.
 */
public class S40SnippetManager {

	private static final String USER_FILE = "snippets.xml"; //$NON-NLS-1$
	private static final String DEFAULTS = "defaults/com.nokia.wrt.s40"; //$NON-NLS-1$

	private static S40SnippetManager instance = null;

	private PaletteRoot root = null;

	public static synchronized S40SnippetManager getInstance() {
		if (instance == null)
			instance = new S40SnippetManager();
		return instance;
	}

	/**
	 * The folder kept for an entry, &lt;configuration&gt;/com.nokia.wrt.s40/&lt;id&gt;.
	 */
	public IPath getStorageLocation(String id) {
		return new Path(S40SnippetInsertionUtil.getSnippetConfigLocation()).append(id);
	}

	/**
	 * The palette shown in the snippets view and edited by the customizer: one drawer per category.
	 */
	public synchronized PaletteRoot getPaletteRoot() {
		if (root == null) {
			root = new PaletteRoot();
			load();
		}
		return root;
	}

	/**
	 * The categories of the palette as it is now, with their items.
	 */
	public SnippetDefinitions getDefinitions() {
		SnippetDefinitions definitions = new SnippetDefinitions();
		for (Object child : getPaletteRoot().getChildren()) {
			if (child instanceof SnippetPaletteDrawer) {
				definitions.getCategories().add(child);
				for (Object item : ((SnippetPaletteDrawer) child).getChildren()) {
					if (item instanceof ISnippetItem)
						definitions.getItems().add(item);
				}
			}
		}
		return definitions;
	}

	/**
	 * Writes the palette to the user's snippets file.
	 */
	public void saveDefinitions() {
		File file = getUserFile();
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			S40UserModelDumper.getInstance().write(getDefinitions(), out);
		} catch (IOException e) {
			Activator.log(e);
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					Activator.log(e);
				}
		}
	}

	/**
	 * Drops what was changed since the last save: the palette is read again from the user's file.
	 */
	public synchronized void resetDefinitions() {
		PaletteRoot palette = getPaletteRoot();
		for (Object child : new ArrayList<Object>(palette.getChildren()))
			palette.remove((PaletteEntry) child);
		load();
	}

	private void load() {
		File file = getUserFile();
		if (!file.exists()) {
			try {
				FileUtils.copyDir(FileUtils.pluginRelativeFile(FrameworkUtil.getBundle(S40SnippetManager.class), DEFAULTS),
						FileUtils.getConfigurationDirectory(), null);
			} catch (IOException e) {
				Activator.log(e);
			}
		}
		SnippetDefinitions definitions = S40ModelFactoryForUser.getInstance().load(file.getAbsolutePath());
		for (Object category : definitions.getCategories())
			root.add((PaletteEntry) category);
	}

	private File getUserFile() {
		return new File(S40SnippetInsertionUtil.getSnippetConfigLocation(), USER_FILE);
	}
}
