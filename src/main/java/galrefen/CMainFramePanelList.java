/*
 * Modal dialog that edits the tabs of the given JTabbedPane directly. The list model mirrors the
 * tab titles index for index, and each action changes the tabs and the list together so the two
 * stay aligned. Each tab holds a JScrollPane whose viewport's first component is a CUiObjectPanel,
 * and Remove and Rename reach the page through that path.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Einstellungen > Panels: die Seiten (Tabs) des Hauptfensters hinzufuegen, entfernen,
 * umbenennen und ordnen. Erreichbar nur im Editmodus, daher kommt eine neue Seite im Editmodus.
 */
public class CMainFramePanelList extends JDialog {

	JTabbedPane tabs;
	DefaultListModel names = new DefaultListModel();
	JList list = new JList(names);
	JTextField name = new JTextField();

	public CMainFramePanelList(JFrame parent, JTabbedPane tabs) {
		super(parent, l.s("Panel Settings"), true);
		this.tabs = tabs;
		for (int i = 0; i < tabs.getTabCount(); i++)
			names.addElement(tabs.getTitleAt(i));
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Selecting a row copies that tab's title into the name field, ready for Rename.
				if (list.getSelectedIndex() >= 0)
					name.setText(tabs.getTitleAt(list.getSelectedIndex()));
			}
		});
		JPanel buttons = new JPanel(new GridLayout(0, 1, 4, 4));
		String[] labels = {"Add", "Remove", "Rename", "Up", "Down", "Close"};
		for (int i = 0; i < labels.length; i++) {
			JButton b = new JButton(l.s(labels[i]));
			b.setActionCommand(labels[i]);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					action(e.getActionCommand());
				}
			});
			buttons.add(b);
		}
		JPanel right = new JPanel(new BorderLayout());
		right.add(buttons, BorderLayout.NORTH);
		JScrollPane sp = new JScrollPane(list);
		sp.setPreferredSize(new Dimension(220, 220));
		JPanel top = new JPanel(new BorderLayout(6, 0));
		top.add(new JLabel(" " + l.s("Name")), BorderLayout.WEST);
		top.add(name, BorderLayout.CENTER);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(sp, BorderLayout.CENTER);
		getContentPane().add(right, BorderLayout.EAST);
		pack();
		setLocationRelativeTo(parent);
	}

	void action(String cmd) {
		int i = list.getSelectedIndex();
		// Add and Rename do nothing when the trimmed name is empty.
		String text = name.getText().trim();
		if (cmd.equals("Close")) {
			dispose();
		} else if (cmd.equals("Add") && text.length() > 0) {
			// wie setXML die Seiten baut: ein CUiObjectPanel in einem JScrollPane
			CUiObjectPanel panel = new CUiObjectPanel();
			panel.setI18nName(new Ci18nString(text));
			JScrollPane sp = new JScrollPane();
			tabs.add(sp, text);
			sp.getViewport().add(panel, null);
			// The fixed 1000 x 1000 preferred size gives the scroll pane an area to scroll over.
			panel.setPreferredSize(new Dimension(1000, 1000));
			panel.setEditMode(true);
			names.addElement(text);
			list.setSelectedIndex(names.size() - 1);
		} else if (i < 0) {
			return;
		} else if (cmd.equals("Remove")) {
			((CUiObjectPanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0)).willDeleteObject();
			tabs.removeTabAt(i);
			names.remove(i);
		} else if (cmd.equals("Rename") && text.length() > 0) {
			((CUiObjectPanel) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getComponent(0)).getI18nName().setText(text);
			tabs.setTitleAt(i, text);
			names.set(i, text);
		} else if (cmd.equals("Up") && i > 0) {
			moveTab(i, i - 1);
		} else if (cmd.equals("Down") && i < names.size() - 1) {
			moveTab(i, i + 1);
		}
	}

	/**
	 * Moves a tab by removing it and reinserting it at the target index with its title, icon,
	 * component and enabled state, then does the same in the list. Example: tabs A, B, C, moving
	 * from 2 to 1, removing C leaves A, B, and inserting at 1 gives A, C, B. The moved row is
	 * reselected so repeated Up or Down keeps acting on it.
	 */
	void moveTab(int from, int to) {
		Component c = tabs.getComponentAt(from);
		String title = tabs.getTitleAt(from);
		Icon icon = tabs.getIconAt(from);
		boolean enabled = tabs.isEnabledAt(from);
		tabs.removeTabAt(from);
		tabs.insertTab(title, icon, c, null, to);
		tabs.setEnabledAt(to, enabled);
		tabs.setSelectedIndex(to);
		names.remove(from);
		names.add(to, title);
		list.setSelectedIndex(to);
	}
}
