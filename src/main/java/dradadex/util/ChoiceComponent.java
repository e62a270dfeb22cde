package dradadex.util;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The editor of a choice: a combo box of the alternatives' names. Its value is the name of the
 * alternative shown; choosing another puts that subtree in place of the shown one.
 */
public class ChoiceComponent extends LabelComponent {
	private Vector children;
	private Vector childrenNames;
	private JComboBox comboBox;

	public ChoiceComponent(JPanel editPanel, JTree tree, DefaultMutableTreeNode node, String name,
	                       Vector children, Vector childrenNames, String defaultStr) {
		super(editPanel, tree, node, name);
		this.children = children;
		this.childrenNames = childrenNames;
		// An empty default means the first alternative, as the configurator chooses.
		defaultValue = defaultStr;
		if (defaultStr.equals("") && childrenNames.size() > 0)
			defaultValue = (String)childrenNames.elementAt(0);
		value = defaultValue;
		comboBox = new JComboBox(childrenNames);
		comboBox.setSize(DradadexConfigurator.COMBOX_WIDTH, DradadexConfigurator.COMBOX_HEIGHT);
		comboBox.addActionListener(e -> takeValue((String)comboBox.getSelectedItem()));
		widget = comboBox;
	}

	protected void showValue() {
		comboBox.setSelectedItem(value);
	}

	protected void takeValue(String newValue) {
		if (showing || newValue.equals(value))
			return;
		value = newValue;
		node.removeAllChildren();
		node.add((DefaultMutableTreeNode)children.elementAt(childrenNames.indexOf(newValue)));
		((DefaultTreeModel)tree.getModel()).nodeStructureChanged(node);
	}

	public Vector getChildren() {
		return children;
	}

	public void setChildren(Vector children) {
		this.children = children;
	}

	public Vector getChildrenNames() {
		return childrenNames;
	}
}
