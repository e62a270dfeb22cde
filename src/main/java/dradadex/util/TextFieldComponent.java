package dradadex.util;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The editor of a string value with no facets: GroupComponent's text field.
 */
public class TextFieldComponent extends GroupComponent {

	public TextFieldComponent(JPanel editPanel, JTree tree, DefaultMutableTreeNode leaf,
	                          String name, String defaultStr) {
		super(editPanel, tree, leaf, name, defaultStr);
	}
}
