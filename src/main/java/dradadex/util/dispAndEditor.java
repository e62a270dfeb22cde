package dradadex.util;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;

/**
 * The user object of a property tree node: its name, value and editor. toString() is the name.
 */
public interface dispAndEditor {

	/** Shows the editor in the edit panel. */
	public void display();

	/** Takes the editor off the edit panel. */
	public void hidden();

	public String getName();

	public String getValueString();

	public String getDefaultValueString();

	/** Back to the default; the tree is not rebuilt. */
	public void resetValue();

	/** Takes this value; the tree is not rebuilt. */
	public void resetValue(String value);

	public boolean isSimpleType();

	public void setIsSimpleType(boolean isSimpleType);

	public void setSchemaElement(Element schemaElement);

	public Element getSchemaElement();

	public void setDradaDexConf(DradadexConfigurator conf);

	public void setDispHelper(leafNodeDisplayHelper dispHelper);

	/** Marks a repeatable node, one of the copies a count node sets. */
	public void setDependentFlag(boolean dependent);

	public boolean isDependent();

	/** True for a count node, one that names its repeated siblings. */
	public boolean hasDependents();

	public String getDependentStr();

	public void setDependentStr(String dependentStr);
}
