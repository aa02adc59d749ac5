/*
 * Modal dialog that lets the user tick which parameter types in CParameterType.allTypes a
 * parameter-file load should apply. It builds one check box per type in list order, each
 * pre-ticked from isToLoad. OK writes every box back through setToLoad and records the
 * confirmation. Cancel only closes, leaving the types untouched. The caller shows the dialog, then
 * asks isErgebnis whether to go on loading.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Fragt vor dem Laden einer Parameterdatei, welche Parameterarten geladen werden. Je Art ein
 * Haken (CParameterType.isToLoad); OK uebernimmt die Haken in die Arten.
 */
public class CLoadTypeDialog extends JDialog {

	private boolean ergebnis = false;
	/**
	 * The check boxes are in the same order as CParameterType.allTypes, and OK pairs them by
	 * index, so the type list must keep its order and size while the dialog is open.
	 */
	private Vector boxes = new Vector();

	public CLoadTypeDialog(JFrame parent) {
		super(parent, l.s("Load Parameter"), true);
		JPanel types = new JPanel(new GridLayout(0, 1));
		for (int i = 0; i < CParameterType.allTypes.size(); i++) {
			CParameterType t = (CParameterType) CParameterType.allTypes.get(i);
			JCheckBox b = new JCheckBox(l.s(t.name), t.isToLoad());
			boxes.add(b);
			types.add(b);
		}
		JButton ok = new JButton(l.s("OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < boxes.size(); i++)
					((CParameterType) CParameterType.allTypes.get(i)).setToLoad(((JCheckBox) boxes.get(i)).isSelected());
				ergebnis = true;
				dispose();
			}
		});
		JButton cancel = new JButton(l.s("Cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JLabel(" " + l.s("Load the parameters of these types:")), BorderLayout.NORTH);
		JPanel top = new JPanel(new BorderLayout());
		top.add(types, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(top), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter confirms as if OK were clicked.
		getRootPane().setDefaultButton(ok);
	}

	/**
	 * @return true, wenn mit OK bestaetigt wurde
	 */
	public boolean isErgebnis() {
		return ergebnis;
	}
}
