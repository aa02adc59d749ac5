/*
 * Modal dialog that edits one binding: a combo box of all parameters plus "-1 none", and text
 * fields for factor and offset. OK parses both numbers, binds the chosen id, stores factor and
 * offset, and pushes the current value into the object; a parse error leaves the binding untouched
 * and shows an error message.
 */
package galrefen;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * "Berechnung ...": welcher Parameter, und Wert des Objekts = Parameterwert * Faktor + Offset.
 */
public class CUiObjectParameterDialog extends JDialog {

	CUiObjectParameter parameter;
	JComboBox<String> id = new JComboBox<String>();
	JTextField factor;
	JTextField offset;
	JButton ok = new JButton(l.s("OK"));

	public CUiObjectParameterDialog(JFrame parent, CUiObjectParameter parameter) {
		super(parent, l.s("Value = Parameter * Factor + Offset"), true);
		this.parameter = parameter;
		// Entry 0 is the unbound choice, so parameter i of the list lands at combo index i + 1.
		id.addItem("-1 " + l.s("none"));
		for (int i = 0; i < CParameter.allParameter.size(); i++) {
			CParameter p = (CParameter) CParameter.allParameter.get(i);
			id.addItem(p.id + " " + p.name);
			if (p.id == parameter.getId())
				id.setSelectedIndex(i + 1);
		}
		factor = new JTextField("" + parameter.factor);
		offset = new JTextField("" + parameter.offset);
		getContentPane().setLayout(new GridLayout(4, 2, 5, 5));
		getContentPane().add(new JLabel(l.s("Parameter")));
		getContentPane().add(id);
		getContentPane().add(new JLabel(l.s("Factor")));
		getContentPane().add(factor);
		getContentPane().add(new JLabel(l.s("Offset")));
		getContentPane().add(offset);
		getContentPane().add(new JLabel());
		getContentPane().add(ok);
		ok.addActionListener(e -> {
			try {
				// A comma is accepted as decimal separator; both fields are parsed before anything
				// changes.
				double f = Double.parseDouble(factor.getText().replace(',', '.'));
				double o = Double.parseDouble(offset.getText().replace(',', '.'));
				// The id is the text before the first space of the entry, e.g. "-1" for the
				// unbound choice.
				parameter.bind(Integer.parseInt(((String) id.getSelectedItem()).split(" ")[0]));
				parameter.factor = f;
				parameter.offset = o;
				// Runs after factor and offset are set, so the object shows the value with the new
				// calculation.
				parameter.setInitialValue();
				dispose();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(this, l.s("Not a number"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
			}
		});
		// Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(ok);
		pack();
	}
}
