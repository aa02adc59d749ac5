/*
 * Modal dialog whose table edits the CParameter objects in CParameter.allParameter in place. The
 * model reads and writes that shared list directly, so every cell edit, Add and Remove takes
 * effect at once. The Type column shows a CParameterType and edits with a combo box of all types.
 * Close commits any pending cell edit before closing.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Einstellungen > Parameter: die Tabelle aller Parameter (CParameter.allParameter) mit Nummer,
 * Name, Art und den Merkern Laden/Speichern. Aenderungen gelten sofort; "Save Configuration"
 * schreibt sie mit getXML in die Konfiguration.
 */
public class CParameterListDialog extends JDialog {

	static final String[] COLUMNS = {"Id", "Name", "Type", "Set on Load", "Read on Save"};

	AbstractTableModel model = new AbstractTableModel() {
		public int getRowCount() {
			return CParameter.allParameter.size();
		}

		public int getColumnCount() {
			return COLUMNS.length;
		}

		public String getColumnName(int c) {
			return l.s(COLUMNS[c]);
		}

		public Class getColumnClass(int c) {
			// Integer for Id and Boolean for the two flag columns make JTable use its number
			// editor and check boxes; Name and Type use the plain Object handling.
			return (c == 0) ? Integer.class : (c >= 3) ? Boolean.class : Object.class;
		}

		public boolean isCellEditable(int r, int c) {
			return true;
		}

		public Object getValueAt(int r, int c) {
			CParameter p = (CParameter) CParameter.allParameter.get(r);
			switch (c) {
				case 0 : return Integer.valueOf(p.id);
				case 1 : return p.name;
				// A type number with no matching CParameterType is shown as the bare number.
				case 2 : return (CParameterType.getType(p.type) != null) ? CParameterType.getType(p.type) : Integer.valueOf(p.type);
				case 3 : return Boolean.valueOf(p.setOnLoad);
				default : return Boolean.valueOf(p.readOnSave);
			}
		}

		public void setValueAt(Object v, int r, int c) {
			CParameter p = (CParameter) CParameter.allParameter.get(r);
			switch (c) {
				case 0 : p.id = ((Integer) v).intValue(); break;
				case 1 : p.name = (String) v; break;
				// Only a chosen CParameterType changes the type; any other value, such as a bare
				// number left in the cell, keeps the old one.
				case 2 : if (v instanceof CParameterType) p.type = ((CParameterType) v).id; break;
				case 3 : p.setOnLoad = ((Boolean) v).booleanValue(); break;
				default : p.readOnSave = ((Boolean) v).booleanValue();
			}
		}
	};

	JTable table = new JTable(model);

	public CParameterListDialog(JFrame parent) {
		super(parent, l.s("Parameter Settings"), true);
		table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(CParameterType.allTypes)));
		JButton add = new JButton(l.s("Add"));
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Neuer Parameter mit der naechsten freien Nummer
				int id = 0;
				for (int i = 0; i < CParameter.allParameter.size(); i++)
					id = Math.max(id, ((CParameter) CParameter.allParameter.get(i)).id);
				CParameter p = new CParameter(id + 1);
				p.name = l.s("New Parameter");
				CParameter.allParameter.add(p);
				model.fireTableDataChanged();
				// Selects the new row in the Name column so the user can type its name straight
				// away.
				table.changeSelection(CParameter.allParameter.size() - 1, 1, false, false);
			}
		});
		JButton remove = new JButton(l.s("Remove"));
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int r = table.getSelectedRow();
				if (r >= 0) {
					// A running edit is cancelled first, so its value is not written into the row
					// that moves up into the removed row's place.
					if (table.isEditing())
						table.getCellEditor().cancelCellEditing();
					CParameter.allParameter.remove(r);
					model.fireTableDataChanged();
				}
			}
		});
		JButton close = new JButton(l.s("Close"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The edit is stopped rather than cancelled, so a value still in the editor is
				// kept before the dialog closes.
				if (table.isEditing())
					table.getCellEditor().stopCellEditing();
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(add);
		buttons.add(remove);
		buttons.add(close);
		JScrollPane sp = new JScrollPane(table);
		sp.setPreferredSize(new Dimension(560, 400));
		getContentPane().add(sp, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}
}
