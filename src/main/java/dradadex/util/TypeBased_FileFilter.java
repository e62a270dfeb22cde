package dradadex.util;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and files whose name ends in one of the types, in any case.
 */
public class TypeBased_FileFilter extends FileFilter {
	private Vector types = new Vector();
	private String description = "";

	public void addFileType(String type) {
		types.addElement("." + type.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < types.size(); i++) {
			if (name.endsWith((String)types.elementAt(i)))
				return true;
		}
		return false;
	}
}
