/*
 * Shows the list's entries in a combo box; the selected entry becomes the leaf's value through
 * LabelComponent's takeValue, and display puts the stored value back into the box.
 */
package dradadex.util;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The editor of a value out of a list (a string enumeration): a combo box.
 */
public class ComboxComponent extends LabelComponent {
	private Vector valueList;
	private JComboBox comboBox;

	public ComboxComponent(JPanel editPanel, JTree tree, DefaultMutableTreeNode leaf,
	                       String name, Vector valueList, String defaultStr) {
		super(editPanel, tree, leaf, name);
		value = defaultValue = defaultStr;
		this.valueList = valueList;
		comboBox = new JComboBox(valueList);
		comboBox.setSize(DradadexConfigurator.COMBOX_WIDTH, DradadexConfigurator.COMBOX_HEIGHT);
		// setSelectedItem in showValue also fires this listener, but takeValue then returns,
		// because showing is set or the item equals value.
		comboBox.addActionListener(e -> takeValue((String)comboBox.getSelectedItem()));
		widget = comboBox;
	}

	protected void showValue() {
		comboBox.setSelectedItem(value);
	}

	public Vector getValueList() {
		return valueList;
	}
}
