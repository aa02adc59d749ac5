/*
 * A modal settings dialog for one UiObject, laid out as a two-column grid of labels and editors.
 * It always offers the name. It adds border, image, icon and opaque rows only when the object
 * implements the matching IUiObjectEinstellungen interface, and one text field for each other
 * attribute of the object's SETTINGS element. apply writes the name and the interface values
 * straight to the object. It then puts the edited extra settings into a getXML result and reads
 * that back through setXML; a runtime exception at that step shows a "Not a number" error and
 * leaves the dialog open.
 */
package galrefen;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.n3.nanoxml.IXMLElement;

/**
 * "Einstellungen ...": der Name, was die IUiObjectEinstellungen-Schnittstellen des Objekts
 * bieten (Rahmen, Bild und Reiter-Symbol, deckend), und die uebrigen Attribute seines
 * SETTINGS-Elements (wie Value eines Knopfs), die dann ueber setXML gelesen werden.
 */
public class CUiObjectEinstellungenDialog extends JDialog {

	UiObject object;
	JTextField name = new JTextField(12);
	/**
	 * The list index is the border mode itself: 0 none, 1 Line, 2 Lowered.
	 */
	JComboBox<String> border = new JComboBox<String>(new String[] { l.s("none"), l.s("Line"), l.s("Lowered") });
	JTextField image = new JTextField();
	JTextField icon = new JTextField();
	JCheckBox opaque = new JCheckBox();
	/**
	 * Maps each extra SETTINGS attribute name to the text field that edits it.
	 */
	Hashtable<String, JTextField> settings = new Hashtable<String, JTextField>();
	JButton ok = new JButton(l.s("OK"));

	public CUiObjectEinstellungenDialog(JFrame parent, UiObject object) {
		super(parent, l.s("Settings"), true);
		this.object = object;
		getContentPane().setLayout(new GridLayout(0, 2, 5, 5));
		row("Name", name);
		name.setText(object.getI18nName().toString());
		if (object instanceof IUiObjectEinstellungenBorderMode) {
			row("Border", border);
			border.setSelectedIndex(((IUiObjectEinstellungenBorderMode) object).getBorderMode());
		}
		if (object instanceof IUiObjectEinstellungenImage) {
			row("Image", image);
			row("Icon", icon);
			image.setText(((IUiObjectEinstellungenImage) object).getUiImage());
			icon.setText(((IUiObjectEinstellungenImage) object).getIconImagePath());
		}
		if (object instanceof IUiObjectEinstellungenOpaque) {
			row("Opaque", opaque);
			opaque.setSelected(((IUiObjectEinstellungenOpaque) object).getOpaque());
		}
		IXMLElement s = object.getXML().getFirstChildNamed("SETTINGS");
		// Without a SETTINGS element the loop runs over the keys of an empty Hashtable, so it runs
		// zero times and s is never used while null.
		for (Enumeration e = (s != null) ? s.enumerateAttributeNames() : new Hashtable().keys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			// These attributes already have rows from the interfaces, so they are not offered a
			// second time.
			if (!Arrays.asList("Border", "Opaque", "Image", "Icon").contains(k)) {
				settings.put(k, new JTextField(s.getAttribute(k, "")));
				row(k, settings.get(k));
			}
		}
		// An empty label fills the left cell, so OK sits in the right column.
		getContentPane().add(new JLabel());
		getContentPane().add(ok);
		getRootPane().setDefaultButton(ok);
		ok.addActionListener(e -> apply());
		pack();
	}

	void row(String label, Component c) {
		getContentPane().add(new JLabel(l.s(label)));
		getContentPane().add(c);
	}

	void apply() {
		Ci18nString n = object.getI18nName();
		// The name object is changed in place and then set again, so the widget updates its shown
		// text.
		n.setText(name.getText());
		object.setI18nName(n);
		if (object instanceof IUiObjectEinstellungenBorderMode)
			((IUiObjectEinstellungenBorderMode) object).setBorderMode(border.getSelectedIndex());
		if (object instanceof IUiObjectEinstellungenImage) {
			((IUiObjectEinstellungenImage) object).setUiImage(image.getText());
			((IUiObjectEinstellungenImage) object).setIconImagePath(icon.getText());
		}
		if (object instanceof IUiObjectEinstellungenOpaque)
			((IUiObjectEinstellungenOpaque) object).setOpaque(opaque.isSelected());
		if (!settings.isEmpty()) {
			// getXML is read after the name and interface values have been applied, so setXML gets
			// them back and does not bring back the old ones.
			IXMLElement x = object.getXML();
			for (String k : settings.keySet())
				x.getFirstChildNamed("SETTINGS").setAttribute(k, settings.get(k).getText());
			try {
				object.setXML(x);
			} catch (RuntimeException ex) {
				JOptionPane.showMessageDialog(this, l.s("Not a number"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		((Component) object).repaint();
		dispose();
	}
}
