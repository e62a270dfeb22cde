package dradadex.util;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Element;

/**
 * The editor of a node without a value: a label with its name. The value editors extend it with
 * one widget beside the label; their node is the value leaf.
 */
public class LabelComponent implements dispAndEditor {
	protected JPanel editPanel;
	protected JTree tree;
	protected DefaultMutableTreeNode node;
	protected String name;
	protected String value = "";
	protected String defaultValue = "";
	protected JLabel label;
	// The value editor's widget, null for a plain label.
	protected JComponent widget = null;
	// Set while display() puts the value into the widget, so its listener takes nothing.
	protected boolean showing = false;

	private boolean isSimpleType = false;
	private Element schemaElement = null;
	private DradadexConfigurator conf = null;
	private leafNodeDisplayHelper dispHelper = null;
	private boolean dependent = false;
	private String dependentStr = null;

	public LabelComponent(JPanel editPanel, JTree tree, DefaultMutableTreeNode node, String name) {
		this.editPanel = editPanel;
		this.tree = tree;
		this.node = node;
		this.name = name;
		label = new JLabel(name);
	}

	public void display() {
		label.setBounds(10, 10, DradadexConfigurator.LABEL_WIDTH, DradadexConfigurator.LABEL_HEIGHT);
		editPanel.add(label);
		if (widget != null) {
			showing = true;
			showValue();
			showing = false;
			// Under the label, since the two widths together pass the panel's.
			widget.setLocation(10, 15 + DradadexConfigurator.LABEL_HEIGHT);
			editPanel.add(widget);
		}
		editPanel.revalidate();
		editPanel.repaint();
	}

	public void hidden() {
		editPanel.remove(label);
		if (widget != null)
			editPanel.remove(widget);
		editPanel.repaint();
	}

	/** Puts the value into the widget. */
	protected void showValue() {
	}

	/**
	 * A value the user entered: the leaf is redrawn, and a count node resizes its copies.
	 */
	protected void takeValue(String newValue) {
		if (showing || newValue.equals(value))
			return;
		value = newValue;
		((DefaultTreeModel)tree.getModel()).nodeChanged(node);
		if (hasDependents() && !value.isEmpty())
			conf.updateDependent(editPanel, tree,
			                     (DefaultMutableTreeNode)node.getParent().getParent(),
			                     Integer.parseInt(value), dependentStr);
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	public String getValueString() {
		return value;
	}

	public String getDefaultValueString() {
		return defaultValue;
	}

	public void resetValue() {
		value = getDefaultValueString();
	}

	public void resetValue(String value) {
		this.value = value;
	}

	public boolean isSimpleType() {
		return isSimpleType;
	}

	public void setIsSimpleType(boolean isSimpleType) {
		this.isSimpleType = isSimpleType;
	}

	public void setSchemaElement(Element schemaElement) {
		this.schemaElement = schemaElement;
	}

	public Element getSchemaElement() {
		return schemaElement;
	}

	public void setDradaDexConf(DradadexConfigurator conf) {
		this.conf = conf;
	}

	public void setDispHelper(leafNodeDisplayHelper dispHelper) {
		this.dispHelper = dispHelper;
	}

	public void setDependentFlag(boolean dependent) {
		this.dependent = dependent;
	}

	public boolean isDependent() {
		return dependent;
	}

	public boolean hasDependents() {
		return dependentStr != null;
	}

	public String getDependentStr() {
		return dependentStr;
	}

	public void setDependentStr(String dependentStr) {
		this.dependentStr = dependentStr;
	}
}
