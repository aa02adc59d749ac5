/*
 * A dialog that lists the firmware versions a remote server offers for the connected device and
 * lets the user fetch one. The device serial arrives as five byte parameters (510 to 514), and the
 * version arrives as parameters 109 and 499, all through newValue. Once every serial byte has been
 * seen twice unchanged, num_detected fills the header and the table model sends a GET_SOFTWARE
 * request over a TCP connection. Server replies reach the model: INIT supplies the date and
 * reference used to authenticate that request, RESULT fills the table, and USER_FIRMWARE hands
 * firmware content to CUpdateHandler. A one-second Swing timer drops the serial when no serial
 * parameter has arrived for more than five ticks.
 */
package galrefen;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * Parameter updates arrive through newValue (ValueChangeListener), and ticks of the dialog's own
 * timer arrive through actionPerformed (ActionListener).
 */
public class CSoftwareSelector extends JDialog implements ValueChangeListener, ActionListener {

	private JFrame parent;
	private JPanel PanelButtons = new JPanel();
	private JButton ButtonClose = new JButton();
	private JPanel PanelTitle = new JPanel();
	private JScrollPane ScrollPaneMain = new JScrollPane();
	private JTable TableMain = new JTable();
	private JTextField TextFieldSerial = new JTextField();

	private JButton ButtonBuy = new JButton();

	private Border titleBorder;
	/**
	 * The model keeps a back-reference to this dialog and reads its serial, version, stabitype and
	 * INIT values directly.
	 */
	private CSoftwareSelectorModel model = new CSoftwareSelectorModel(this);
	public static JPanel render_panel = new JPanel();
	public static JButton render_button = new JButton("Start");
	public static BorderLayout render_layout = new BorderLayout();
	/**
	 * A single editor pane shared by every String cell: each render call overwrites its content
	 * and background, so it only ever holds the cell painted last.
	 */
	public JEditorPane render_text = new JEditorPane();
	private JLabel LabelDevice = new JLabel();
	private JLabel LabelVersion = new JLabel();
	private JLabel LabelVersionTitle = new JLabel();
	private JLabel LabelSerialTitle = new JLabel();
	private JTextField TextFieldVersion = new JTextField();
	private JPanel PanelEntryButtons = new JPanel();
	private JButton ButtonInfos = new JButton();
	private JButton ButtonLoad = new JButton();
	private VerticalFlowLayout entryButtonsLayout = new VerticalFlowLayout();
	private JLabel LabelSpacer = new JLabel();
	private CTcpConnection connection;
	/**
	 * Shown as dashes until a serial is detected; it then holds ten hex digits that are sent to
	 * the server and appended to info page URLs.
	 */
	private String sSerial = "----------";
	private String sVersion = "-------";
	private Timer timer;

	/**
	 * One row of a server RESULT reply; iInstalled equal to 1 enables Load for the row, and any
	 * other value enables Shop instead.
	 */
	class SoftwareEntry {
		public String sVersion;
		public String sDescription;
		public String sFile;
		public int iInstalled;
		public int iVisible;
		public int iOption;
		public String sDrupalNode;
		/**
		 * Compared with my_stabitype, so a row only counts as the current version when both
		 * version text and stabitype match.
		 */
		public int iStabiType;
	}

	/**
	 * Installed for String columns only (1 and 3); it wraps the raw value in an HTML font tag, so
	 * markup inside a description is rendered rather than shown as text.
	 */
	static class JTableTextRenderer extends JTextField implements TableCellRenderer {
		CSoftwareSelector owner;

		public JTableTextRenderer(CSoftwareSelector owner_) {
			owner = owner_;
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			StringBuffer html = new StringBuffer();

			if (isSelected) {
				owner.render_text.setBackground(table.getSelectionBackground());
			} else {
				owner.render_text.setBackground(Color.white);
			}

			html.append("<html><font face=\"Helvetica, Arial, sans-serif\">");

			html.append(value);
			html.append("</font></html>");

			owner.render_text.setContentType("text/html");
			owner.render_text.setText(html.toString());
			owner.render_text.setEditable(false);
			return owner.render_text;
		}
	}

	/**
	 * Table model with four columns (icon, version, current-version check mark, description) that
	 * also receives the server's XML replies.
	 */
	public static class CSoftwareSelectorModel extends AbstractTableModel implements 
			ITcpDataListener {

		/**
		 * Holds only SoftwareEntry objects that passed the installed/visible filter; row indexes
		 * map straight onto it.
		 */
		Vector VSoftware;
		String folder;
		CSoftwareSelector owner;

		public CSoftwareSelectorModel(CSoftwareSelector owner_) {
			owner = owner_;
			VSoftware = new Vector();
		}

		public int getRowCount() {
			return VSoftware.size();
		}

		public int getColumnCount() {
			return 4;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return ".";
			case 1:
				return "Version";
			case 2:
				return ".";
			case 3:
				return l.s("Description");
			default:
				return "";
			}
		}

		/**
		 * Declaring Icon for columns 0 and 2 makes JTable use its default icon renderer there,
		 * while String columns go to JTableTextRenderer.
		 */
		public Class getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Icon.class;
			case 1:
				return String.class;
			case 2:
				return Icon.class;
			case 3:
				return String.class;
			default:
				return Object.class;
			}
		}

		/**
		 * Any exception, for example a malformed icon URL, makes the cell show an empty string
		 * instead of breaking painting.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			SoftwareEntry e = (SoftwareEntry) VSoftware.get(rowIndex);
			try {
				switch (columnIndex) {
				case 0:
					// The icon is rebuilt from its URL on every paint of this cell; the table is
					// set as image observer so image updates repaint it.
					URL where = new URL(e.sFile);
					ImageIcon icon = new ImageIcon(where);
					icon.setImageObserver(owner.TableMain);
					return icon;
				case 1:
					return e.sVersion;
				case 2:
					// Example: with a detected version "5.2.3" and matching stabitype, the row
					// whose version is "5.2.3" (case ignored) shows check_red and every other row
					// shows check_none.
					if (e.sVersion.equalsIgnoreCase(owner.sVersion)&&(owner.my_stabitype==e.iStabiType)) {
						return new ImageIcon(CMainFrame.class.getResource("check_red.png"));
					} else {
						return new ImageIcon(CMainFrame.class.getResource("check_none.png"));
					}
				case 3:
					return e.sDescription;
				default:
					return "";
				}
			} catch (java.lang.Exception ex) {
				return "";
			}
		}

		/**
		 * Builds a DES string encrypter keyed with text around sMyDate, encrypts sMyRef into the
		 * Authenticate attribute, and sends the serial as content, so it depends on an INIT reply
		 * having arrived. Any failure is printed and the request is dropped.
		 */
		public void get_data() {
			try {
				CStringKrypter sc = new CStringKrypter("DES", "<key-prefix>" + owner.sMyDate + "<key-suffix>");
				IXMLElement XMLRequest = new XMLElement("GET_SOFTWARE");
				XMLRequest.setAttribute("Authenticate", "user:" + sc.encrypt(owner.sMyRef));
				XMLRequest.setContent(owner.sSerial);
				owner.connection.send(XMLRequest);
			} catch (java.lang.Exception ex) {
				ex.printStackTrace();
			}
		}

		public void clear_data() {
			VSoftware.clear();
			fireTableDataChanged();
		}

		/**
		 * Dispatches on the element name, ignoring case; names other than INIT, RESULT and
		 * USER_FIRMWARE are only logged.
		 */
		public void XMLDataChanged(IXMLElement XMLData) {
			System.out.println("Data recived " + XMLData.getName());
			if (XMLData.getName().equalsIgnoreCase("INIT")) {
				// Missing attributes fall back to "??" rather than null.
				owner.sMyDate = XMLData.getAttribute("Date", "??");
				owner.sMyRef = XMLData.getAttribute("Ref", "??");

			}

			if (XMLData.getName().equalsIgnoreCase("RESULT")) {
				// Each RESULT replaces the whole list, so rows from an earlier serial never
				// linger.
				VSoftware.clear();
				IXMLElement XMLSet = XMLData.getFirstChildNamed("SET");

				for (int i = 0; i < XMLSet.getChildrenCount(); i++) {
					IXMLElement XMLRow = XMLSet.getChildAtIndex(i);
					SoftwareEntry e = owner.new SoftwareEntry();
					
					e.sVersion = XMLRow.getAttribute("version", "");
					e.sDescription = XMLRow.getAttribute("firmware_description", "");
					e.iInstalled = XMLRow.getAttribute("installed", 0);
					e.iVisible = XMLRow.getAttribute("option_visible", 0);
					e.iOption = XMLRow.getAttribute("index_dev_option", 0);
					e.sFile = XMLRow.getAttribute("icon", "");
					e.sDrupalNode = XMLRow.getAttribute("drupal_node", "");
					// Reading an int attribute can throw on non-numeric text; such rows get
					// stabitype 0.
					try {
						e.iStabiType = XMLRow.getAttribute("stabitype", 0);
					}catch (Exception ex) {
						e.iStabiType=0;
					}

					// The check on my_stabitype >= 0 keeps the header icon from being set while no
					// serial is detected (num_invalidated sets -1).
					if ((e.sVersion.equalsIgnoreCase(owner.sVersion))&&(owner.my_stabitype>=0)&&(owner.my_stabitype==e.iStabiType)) {
						try {
							URL where = new URL(XMLRow.getAttribute("icon", ""));
							ImageIcon icon = new ImageIcon(where);
							icon.setImageObserver(owner.LabelVersion);
							owner.LabelVersion.setIcon(icon);

						} catch (MalformedURLException ex) {
							ex.printStackTrace();
						}
					}

					// Rows are kept only if installed or option_visible equals 1; the header icons
					// below are still taken from rows that this filter drops.
					if ((e.iInstalled == 1) || (e.iVisible == 1))
						VSoftware.add(e);
					// The device picture is taken from the first child row only.
					if (i == 0) {
						try {
							URL where = new URL(XMLRow.getAttribute("device_icon", ""));
							ImageIcon icon = new ImageIcon(where);
							icon.setImageObserver(owner.LabelDevice);
							owner.LabelDevice.setIcon(icon);

						} catch (MalformedURLException ex) {
							ex.printStackTrace();
						}
					}
				}				
				fireTableDataChanged();
			}
			
			// On an ERROR child, the error is shown and a license page opens; otherwise the
			// transport decides: Bluetooth is refused, USB passes a null port, and the serial path
			// needs an open port.
			if (XMLData.getName().equalsIgnoreCase("USER_FIRMWARE")) {
				IXMLElement XMLError = XMLData.getFirstChildNamed("ERROR");
				if (XMLError != null) {
					System.out.println("Firmware Tag recived ERROR="+XMLError.getContent());
					JOptionPane.showMessageDialog(null, "Error at loading Firmware: " + XMLError.getContent(), l.s("Error"), JOptionPane.ERROR_MESSAGE);
					CUiObjectButton.openUrl("www.vendor.example/license_error");
				}
				else {
					System.out.println("Good Firmware Tag recived");
					if (CMainClass.UseBluetooth) {
						JOptionPane.showMessageDialog(null, "No Firmware Updates over Bluetooth!!", l.s("Error"), JOptionPane.ERROR_MESSAGE);						
					}
					else if (CMainClass.UseUsb) {
						new CUpdateHandler(null, XMLData.getContent(),owner.parent);
					}
					else {
						 if (CSerialSubsystem.getInstance().getPort() == null) {
							  JOptionPane.showMessageDialog(null, l.s("Port not Available"), l.s("Error"),JOptionPane.ERROR_MESSAGE);
						  } 
						 else {
							 new CUpdateHandler(CSerialSubsystem.getInstance().getPort(), XMLData.getContent(),owner.parent);
						 }
					}
				}
			}			
		}

		public SoftwareEntry getEntry(int index) {
			return (SoftwareEntry) VSoftware.get(index);
		}

		/**
		 * Closing the dialog on connection loss also stops the timer and removes this model as
		 * listener through dispose.
		 */
		public void ConnectionClosed() {
			owner.dispose();
		}

	}

	/**
	 * Exceptions from jbInit are only printed, so the dialog can remain partly built.
	 */
	public CSoftwareSelector(JFrame parent_) {
		super(parent_);
	
		parent = parent_;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// A fresh id from the shared counter tags every parameter listener added here, so dispose
		// can remove exactly these.
		myId = ++CUiObjectParameter.id_count;
		
		titleBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
		ButtonClose.setText("Close");
		ButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonClose_actionPerformed(e);
			}
		});
		PanelTitle.setLayout(null);
		PanelTitle.setBorder(titleBorder);
		PanelTitle.setMinimumSize(new Dimension(100, 100));
		PanelTitle.setPreferredSize(new Dimension(100, 100));
		TextFieldSerial.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 20));
		TextFieldSerial.setBorder(null);
		TextFieldSerial.setOpaque(false);
		TextFieldSerial.setEditable(false);
		TextFieldSerial.setText(sSerial);
		TextFieldSerial.setBounds(new Rectangle(10, 13, 138, 34));
		ButtonBuy.setEnabled(false);
		ButtonBuy.setText("Shop ...");
		ButtonBuy.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonBuy_actionPerformed(e);
			}
		});
		LabelDevice.setBounds(new Rectangle(159, 11, 163, 81));
		LabelVersion.setBounds(new Rectangle(312, 9, 165, 48));
		LabelVersionTitle.setText("Version");
		LabelVersionTitle.setBounds(new Rectangle(2, 55, 51, 15));
		this.setTitle("VBar Software Selection");
		LabelSerialTitle.setBounds(new Rectangle(0, 0, 34, 15));
		LabelSerialTitle.setText("Serial");
		TextFieldVersion.setBounds(new Rectangle(11, 66, 138, 34));
		TextFieldVersion.setText(sVersion);
		TextFieldVersion.setEditable(false);
		TextFieldVersion.setOpaque(false);
		TextFieldVersion.setBorder(null);
		TextFieldVersion.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 20));
		ButtonInfos.setEnabled(false);
		ButtonInfos.setText("Infos...");
		ButtonInfos.setIcon(new ImageIcon(CMainFrame.class.getResource("help.png")));
		ButtonInfos.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonInfos_actionPerformed(e);
			}
		});
		PanelEntryButtons.setLayout(entryButtonsLayout);
		ButtonLoad.setEnabled(false);
		ButtonLoad.setText("Load!");
		ButtonLoad.setIcon(new ImageIcon(CMainFrame.class.getResource("upload.gif")));
		ButtonLoad.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonLoad_actionPerformed(e);
			}
		});
		LabelSpacer.setText(".");
		getContentPane().add(PanelButtons, BorderLayout.SOUTH);
		PanelButtons.add(ButtonClose, null);
		getContentPane().add(ScrollPaneMain, BorderLayout.CENTER);
		getContentPane().add(PanelTitle, BorderLayout.NORTH);
		ScrollPaneMain.getViewport().add(TableMain, null);
		PanelTitle.add(LabelDevice, null);
		PanelTitle.add(LabelVersion, null);
		PanelTitle.add(LabelSerialTitle, null);
		PanelTitle.add(LabelVersionTitle, null);
		PanelTitle.add(TextFieldVersion, null);
		PanelTitle.add(TextFieldSerial, null);
		getContentPane().add(PanelEntryButtons, BorderLayout.EAST);
		PanelEntryButtons.add(ButtonInfos, null);
		PanelEntryButtons.add(LabelSpacer, null);
		PanelEntryButtons.add(ButtonLoad, null);
		PanelEntryButtons.add(ButtonBuy, null);
		TableMain.setDefaultRenderer(String.class, new JTableTextRenderer(this));
		TableMain.setSelectionBackground(Color.lightGray);
		TableMain.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		TableMain.setModel(model);
		// Rows are 50 pixels high to fit the icons in columns 0 and 2.
		TableMain.setRowHeight(50);
		TableMain.setGridColor(Color.lightGray);
		// Minimum, preferred and maximum all set to 120 pins the icon column to a fixed width.
		TableMain.getColumnModel().getColumn(0).setPreferredWidth(120);
		TableMain.getColumnModel().getColumn(0).setMaxWidth(120);
		TableMain.getColumnModel().getColumn(0).setMinWidth(120);
		TableMain.getColumnModel().getColumn(1).setPreferredWidth(60);
		TableMain.getColumnModel().getColumn(2).setPreferredWidth(50);
		TableMain.getColumnModel().getColumn(3).setPreferredWidth(300);
		TableMain.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				TableMain_valueChanged(e);
			}
		});

		// Registering the model as data listener routes every server reply to XMLDataChanged.
		connection = new CTcpConnection("vendor.example");
		connection.addDataListener(model);
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
	    /*
	     *  Parameter Event Subsystem
	     */
		
		for (int i = 510; i < 515; i++) {
			// Parameters 510 to 514 carry the five serial bytes; a parameter that is not present
			// yields null and is skipped.
			CParameter p = CParameter.getParameterFromId(i);
			if (p != null) {
				p.addChangeListener(this,myId);
			}
		}
		
		{
			// Parameter 499 feeds patchlevel in newValue.
			CParameter p = CParameter.getParameterFromId(499);
			if (p != null) {
				p.addChangeListener(this,myId);
			}
		}
		{
			// Parameter 109 feeds version in newValue.
			CParameter p = CParameter.getParameterFromId(109);
			if (p != null) {
				p.addChangeListener(this,myId);
			}
		}
		
		// Fires actionPerformed on this dialog every 1000 ms to detect a serial that stopped
		// updating.
		timer = new Timer(1000, this);
		timer.start();

		// Starts in the undetected state, showing "-- read --" with an empty table.
		num_invalidated();

	}
	
	/**
	 * Stopping the timer first keeps a late tick from calling num_invalidated during teardown;
	 * parameter listeners are removed by myId before the window goes.
	 */
	public void dispose() {
		timer.stop();
		connection.close();
		connection.removeDataListener(model);
		CParameter.cleanupListenersForId(myId);
		super.dispose();	
	}

	/**
	 * All three buttons are reset first; getSelectedRow returns -1 when nothing is selected, for
	 * example after the table was cleared, so they then stay disabled.
	 */
	public void TableMain_valueChanged(ListSelectionEvent e) {
		ButtonInfos.setEnabled(false);
		ButtonBuy.setEnabled(false);
		ButtonLoad.setEnabled(false);
		int i;
		i = TableMain.getSelectedRow();
		if (i >= 0) {
			SoftwareEntry en;
			en = model.getEntry(i);
			if (en.iInstalled == 1) {
				ButtonLoad.setEnabled(true);
			} else {
				ButtonBuy.setEnabled(true);
			}

			// sDrupalNode holds the info page paths; Infos is only enabled when at least one is
			// present.
			if (en.sDrupalNode.length() > 0) {
				ButtonInfos.setEnabled(true);
			} else {
				ButtonInfos.setEnabled(false);
			}
		}
	}

	void ButtonClose_actionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Opens the same shop page whatever row is selected.
	 */
	void ButtonBuy_actionPerformed(ActionEvent e) {
		CUiObjectButton.openUrl("http://www.shop.example/e-vendo.php?shop=k_shop&SessionId=&a=article&ProdNr=06000&t=4758&c=4758&p=4758");
	}

	/**
	 * sDrupalNode is split on commas and a path matches when it contains the language code.
	 * Example: with language "fr" and nodes "de/fw,en/fw", nothing matches, so loc becomes "en"
	 * and only "en/fw" opens; every matching path opens its own page.
	 */
	void ButtonInfos_actionPerformed(ActionEvent ve) {
		int i;
		i = TableMain.getSelectedRow();
		if (i >= 0) {
			SoftwareEntry e;
			e = model.getEntry(i);
			String[] nodes;
			boolean available = false;
			String loc = Locale.getDefault().getLanguage();

			nodes = e.sDrupalNode.split(",");
			
			for (i = 0; i < nodes.length; i++) {
				if (nodes[i].indexOf(loc) >= 0) {
					available = true;
				}
			}

			// fall back to English pages if none exists for the current language
			if (!available)
				loc = "en";

			for (i = 0; i < nodes.length; i++) {
				if (nodes[i].indexOf(loc) >= 0) {
					CUiObjectButton.openUrl("http://www.vendor.example/"+nodes[i]+"?serial="+sSerial);
				}
			}
		}
	}

	/**
	 * Load is disabled until the selection changes again, so one click sends one USER_FIRMWARE
	 * request; the reply is handled in XMLDataChanged.
	 */
	void ButtonLoad_actionPerformed(ActionEvent e) {
		ButtonLoad.setEnabled(false);
		int i;
		i = TableMain.getSelectedRow();
		if (i >= 0) {
			SoftwareEntry en;
			en = model.getEntry(i);
			if (en.iInstalled == 1) {
				IXMLElement XMLRequest = new XMLElement("USER_FIRMWARE");
				XMLRequest.setAttribute("Serial", sSerial);
				XMLRequest.setAttribute("Option", "" + en.iOption);
				connection.send(XMLRequest);
			}
		}
	}

	/**
	 * If parameter 498 cannot be read, my_stabitype keeps its previous value, normally -1 from
	 * num_invalidated.
	 */
	void num_detected() {
		try {
			my_stabitype = CParameter.getParameterFromId(498).value;
		} catch (Exception e) {
		}
		TextFieldSerial.setText(sSerial);
		TextFieldVersion.setText(sVersion);
		model.get_data();
	}

	void num_invalidated() {
		my_stabitype = -1;
		model.clear_data();
		TextFieldSerial.setText("-- read --");
		TextFieldVersion.setText("-- read --");
	}

	/**
	 * num_store keeps the last value of each serial byte and num_count how many times in a row
	 * that same value arrived.
	 */
	int [] num_store=new int [5];
	int [] num_count=new int [5];
	/**
	 * old_valid records whether a serial is currently detected, and t_count counts timer ticks
	 * since the last serial byte update.
	 */
	boolean old_valid = false;
	int t_count = 0;
	int patchlevel;
	int version;
    /**
     * -1 means no stabitype known; model comparisons then match no server row whose stabitype is
     * zero or more.
     */
    private  int my_stabitype=-1;
    private int myId;
    /**
     * Both are set from the server's INIT reply and used to authenticate GET_SOFTWARE.
     */
    private String sMyRef="";
    private String sMyDate="";

	
	/**
	 * Serial bytes are handled first and return early; any other parameter update rebuilds
	 * sVersion.
	 */
	public void newValue(CAdjustment a) {
		if ((a.getParameter() >= 510) && (a.getParameter() <= 514)) {
			// the serial is taken as valid once each of its five bytes was received at least twice unchanged
			int index=a.getParameter()-510;
			// Example: 0x12 arriving twice gives count 2; a following 0x13 resets the count to 0
			// and then raises it to 1, so that byte must repeat before the serial counts as valid.
			if (num_store[index]!=a.getValue()) 
				num_count[index]=0;
			num_store[index]=a.getValue();
			num_count[index]++;
			
			  boolean valid = true;
			  for (int i=0;i<5;i++) {
			    if (num_count[i]<2)
			      valid = false;
			  }
			  
			  // Acts only on a change of state, so num_invalidated and num_detected run once per
			  // transition, not on every update.
			  if ((!valid)&&(old_valid)) {
			    System.out.println("Number invalidated");
			    old_valid=false;
			    num_invalidated();
			  }	
			  
			  if ((!old_valid)&&(valid)) {
			    System.out.println("New Number detected");
				sSerial = "";
				// Each byte gives two hex digits, high nibble first, so leading zeros are kept: a
				// byte of 0x0A gives "0a", and the five bytes always give ten characters.
				sSerial += Integer.toHexString((num_store[0]&0xf0)>>4);
				sSerial += Integer.toHexString(num_store[0]&0xf);
				sSerial += Integer.toHexString((num_store[1]&0xf0)>>4);
				sSerial += Integer.toHexString(num_store[1]&0xf);
				sSerial += Integer.toHexString((num_store[2]&0xf0)>>4);
				sSerial += Integer.toHexString(num_store[2]&0xf);
				sSerial += Integer.toHexString((num_store[3]&0xf0)>>4);
				sSerial += Integer.toHexString(num_store[3]&0xf);
				sSerial += Integer.toHexString((num_store[4]&0xf0)>>4);
				sSerial += Integer.toHexString(num_store[4]&0xf);				
				num_detected();
			    old_valid=true;
			  }	
			  
			  // Any serial byte update restarts the timer's silence count.
			  t_count=0;
			  return;
		}
		
		if (a.getParameter() == 499) {
			patchlevel=a.getValue();
		}
		
		if (a.getParameter() == 109) {
			version=a.getValue();
		}					
			
		// Example: version 0x52 and patchlevel 3 give "5.2.3"; the text reaches the header only on
		// the next num_detected.
		sVersion = "";
		sVersion += Integer.toHexString((version&0xf0)>>4);
		sVersion += ".";
		sVersion += Integer.toHexString(version&0xf);
		sVersion += ".";
		sVersion += patchlevel;
		
	}

	public void actionPerformed(ActionEvent e) {
		t_count++;
		// After six ticks without a serial byte update, all counts are cleared and the serial has
		// to be received twice again to be accepted; the detected serial is dropped only if one
		// was valid.
		if (t_count>5) {
			for (int i=0;i<5;i++) {
				num_count[i]=0;
			}
			if (old_valid) {
				System.out.println("Number invalidated");
				old_valid=false;
				num_invalidated();
			}
			 
		} 
	}
	
}
