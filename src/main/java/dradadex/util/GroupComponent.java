/*
 * Keeps a text field's contents as the leaf's value: every insertion or removal hands the whole
 * text to takeValue, and display writes the stored value back into the field.
 */
package dradadex.util;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The editor of a value of a base type with no facets: a text field, each edit taken at once.
 */
public class GroupComponent extends LabelComponent {
	private JTextField textField = new JTextField();

	public GroupComponent(JPanel editPanel, JTree tree, DefaultMutableTreeNode leaf,
	                      String name, String defaultStr) {
		super(editPanel, tree, leaf, name);
		value = defaultValue = defaultStr;
		textField.setSize(DradadexConfigurator.TEXTFIELD_WIDTH, DradadexConfigurator.TEXTFIELD_HEIGHT);
		// setText in showValue replaces the text as a removal then an insertion, and both events
		// arrive while showing is set. A field emptied by the user passes "" on, and takeValue
		// skips the count update for an empty value.
		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { takeValue(textField.getText()); }
			public void removeUpdate(DocumentEvent e) { takeValue(textField.getText()); }
			public void changedUpdate(DocumentEvent e) {}
		});
		widget = textField;
	}

	protected void showValue() {
		textField.setText(value);
	}
}
