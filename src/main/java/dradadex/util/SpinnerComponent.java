package dradadex.util;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatter;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The editor of a whole number between min and max ("" for no bound): a spinner.
 */
public class SpinnerComponent extends LabelComponent {
	private String minValue;
	private String maxValue;
	private JSpinner spinner;

	public SpinnerComponent(JPanel editPanel, JTree tree, DefaultMutableTreeNode leaf,
	                        String name, String defaultStr, String minValue, String maxValue) {
		super(editPanel, tree, leaf, name);
		value = defaultValue = defaultStr;
		this.minValue = minValue;
		this.maxValue = maxValue;
		// Long, since a bound may pass int.
		spinner = new JSpinner(new SpinnerNumberModel(Long.valueOf(defaultStr),
		                         minValue.equals("") ? null : Long.valueOf(minValue),
		                         maxValue.equals("") ? null : Long.valueOf(maxValue), Long.valueOf(1)));
		spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
		// Each valid number typed is taken at once, not only on Enter.
		((DefaultFormatter)((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().getFormatter())
			.setCommitsOnValidEdit(true);
		spinner.setSize(DradadexConfigurator.SPINNERFORNUMBER_WIDTH, DradadexConfigurator.SPINNER_HEIGHT);
		spinner.addChangeListener(e -> takeValue(spinner.getValue().toString()));
		widget = spinner;
	}

	protected void showValue() {
		spinner.setValue(Long.valueOf(value));
	}

	public String getMinValue() {
		return minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}
}
