/*
 * Builds and runs the application's main window: a toolbar, menus and a tabbed area whose pages
 * are CUiObjectPanel instances built from an XML configuration, plus pages from encrypted plugin
 * files. Construction reads the configuration (the plain file first, the encrypted file as a
 * fallback), registers the frame as state listener with exactly one of the Bluetooth, USB or
 * serial subsystems, and subscribes to a set of CParameter ids whose changes arrive in newValue.
 * Parameter values come in from register files through load_file and load_file_all and go out to
 * .vbr files, while getXML writes the whole layout back. A 200 ms Swing timer blinks the
 * glass-pane hint placed by showEnterLabel, and Alt+E toggles a password-guarded edit mode across
 * every tab.
 */
package galrefen;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import nativeserial.PortSelectDialog;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.XMLElement;

/**
 * <p/>
 * Diese Klasse stellt das Hauptfenster mit allen UI-Komponenten zur verfgung
 * <p/>
 */
public class CMainFrame extends JFrame implements ISerialStateListener, ValueChangeListener, ActionListener {
	
	/**
	 * Versionsnummer
	 */
	String sFileVersion = "5.0";
	
	/**
	 * Hauptframe Content-Pane
	 */
	JPanel contentPane;
	
	/**
	 * Hauptmenue
	 */
	JMenuBar jMenuBar = new JMenuBar();
	
	/**
	 * Datei-Menue
	 */
	JMenu jMenuFile = new JMenu();
	
	/**
	 * Datei - Menuezeilen-Items
	 */
	JMenuItem jMenuFileExit = new JMenuItem();
	
	/**
	 * Hilfe-Menue
	 */
	JMenu jMenuHelp = new JMenu();
	
	/**
	 * Hilfe - Menuezeilen-Items
	 */
	JMenuItem jMenuHelpAbout = new JMenuItem();
	
	/**
	 * Hilfe - Menuezeilen-Items
	 */
	JMenuItem jMenuError = new JMenuItem();
	
	/**
	 * Symbolleiste
	 */
	JToolBar ToolBarMain = new JToolBar();
	
	/**
	 * Symbolleisten-Button
	 */
	JButton ButtonSaveConfig = new JButton();
	
	/**
	 * Symbolleisten-Button
	 */
	JButton ButtonSelectModel = new JButton();
	
	/**
	 * Button-Image
	 */
	ImageIcon imageOpenFile;
	
	/**
	 * Button-Image
	 */
	ImageIcon imageCloseFile;
	
	/**
	 * Button-Image
	 */
	ImageIcon imageHelp;
	
	/**
	 * Hauptlayout
	 */
	BorderLayout mainLayout = new BorderLayout();
	
	/**
	 * Panel-Auswahl (Tabs)
	 */
	JTabbedPane TabbedPaneMain = new JTabbedPane();
	
	/**
	 * Scrollpane fr Hauptpaenel
	 */
	JScrollPane ScrollPaneEdit = new JScrollPane();
	
	/**
	 * Hauptpaenel
	 */
	CEditPanel PanelEdit = new CEditPanel();
	
	/**
	 * Menuezeilen-Item
	 */
	private JMenu MenuEinstellungen = new JMenu();
	
	/**
	 * Menuezeilen-Item
	 */
	private JMenuItem MenuItemPanelSettings = new JMenuItem();
	
	/**
	 * Menuezeilen-Item
	 */
	private JMenuItem MenuItemParameterSettings = new JMenuItem();
	
	/**
	 * Menuezeilen-Menue
	 */
	private JMenu MenuParameter = new JMenu();
	
	/**
	 * Menuezeilen-Item
	 */
	private JMenuItem MenuItemParLaden = new JMenuItem();
	
	/**
	 * Menuezeilen-Item
	 */
	private JMenuItem MenuItemParSpeich = new JMenuItem();
	
	/**
	 * Menu Plugins
	 */
	private JMenu jMenuPlugin = new JMenu();
	
	/**
	 * Update erlauben (Firmware)
	 */
	private JCheckBox MenuAllowUpdate = new JCheckBox(l.s("Allow Firmwar Upload"));
	
	/**
	 * Die ID, mit der dieses Objekt sich am Parameter-Subsystem identifiziert
	 */
	private int mySourceId;
	
	/**
	 * Ist der globale Editmodus an ?
	 */
	private boolean global_edit_mode = false;
	
	/**
	 * Wurde das Passwort schon eingegeben
	 */
	private boolean authenticate = false;
	
	/**
	 * Darf die Firmware uploat werden
	 */
	private boolean allow_update = false;
	
	/**
	 * Ist der Serielle Port geffnet
	 */
	private boolean port_active = false;
	
	/**
	 * Passwort des Nutzers
	 */
	private IXMLElement XMLPassword = null;
	
	/**
	 * Schluesseldaten (key.xml bzw. KEYS)
	 */
	private IXMLElement XMLKeys = null;
	
	/**
	 * Merker Firmware - Dateipfad
	 */
	File upload_merk = new File("firmware");
	
	/**
	 * Versionsnummer der Konfiguration
	 */
	String sConfigVersion = "0.0";
	
	/**
	 * Idle - Zeit
	 */
	int idle_time = 1000;
	
	/**
	 * Sperrschluessel-Daten
	 */
	int lock_key = 0;
	/**
	 * Id of the OEM entry to look up in XMLKeys; newValue updates it from parameter 494 and reads
	 * it when parameter 496 reports status 1.
	 */
	int lock_oem = 0;
	/**
	 * Running index of the ten-step response in newValue; it is reset to 0 at each start and
	 * serves both as the key[] slot and as the offset from register 510.
	 */
	int lock_pos = 0;
	/**
	 * Fixed value XORed with lock_key in the mixing step of the response loop in newValue.
	 */
	int lock_key_ref = 0x02c4;
	/**
	 * Numbers parsed from the comma-separated KEY content of the matching OEM entry, one slot per
	 * response step.
	 */
	int[] key = new int[10];
	/**
	 * Last values received for parameters 510 to 514, indexed by id minus 510, so parameter 512
	 * lands in my_serial[2].
	 */
	int[] my_serial = new int[5];
	
	/**
	 * Glass-Pane
	 */
	JPanel glass = null;
	
	/**
	 * Label der Enter-Hilfe
	 */
	JLabel glassLabel;
	
	/**
	 * Blink-Timer
	 */
	Timer timer;
	
	/**
	 * Referenz auf sich selbst
	 */
	static CMainFrame myInstance = null;

    /*
    *   Comoponent for Enter - Message
     */
	Component message_component = null;
	
	/**
	 * Pfad fr den Parameter-Dialog
	 */
	String path = "";
	
	/**
	 * Menuezeilen - Item
	 */
	JMenuItem MenuItemSelectPort = new JMenuItem();
	
	/**
	 * Port-Select Button
	 */
	JButton ButtonSelectPort = new JButton();
	/**
	 * Toolbar twin of Parameter > Load; both end in MenuItemParLaden_actionPerformed.
	 */
	JButton ButtonLoadParam = new JButton();
	/**
	 * Toolbar twin of Parameter > Save; both end in MenuItemParSpeich_actionPerformed.
	 */
	JButton ButtonSaveParam = new JButton();
	/**
	 * Connection indicator. stateChanged sets its color and text, and the port-select listener
	 * reads that text to decide whether the port must be restarted.
	 */
	JLabel LabelVerbindung = new JLabel();
	/**
	 * Activity indicator driven by the codes 0 to 3 of stateActive.
	 */
	JLabel LabelAktiv = new JLabel();
	private JMenuItem MenuItemChangePassword = new JMenuItem();
	/**
	 * Firmware upload entry. Its visibility follows allow_update, both from the checkbox listener
	 * and from the MENUE element read in setXML.
	 */
	JMenuItem MenuItemUpload = new JMenuItem();
	JMenuItem MenuItemOnlineUpdate = new JMenuItem();
	/**
	 * Handbook entry; its handler only adjusts parameter 998.
	 */
	JMenuItem MenuItemHandbuch = new JMenuItem();
	
	/**
	 * Tab UI that reports zero width and height for every tab and for the tab area, so the tab
	 * strip takes no room and only the selected page shows. Pages are then switched through the
	 * plugin menu or parameter 997. It is installed only when CMainClass.NoTabs is set.
	 */
	private static class TabsUI extends BasicTabbedPaneUI {
		
		final CMainFrame frame;
		
		public TabsUI(CMainFrame frame) {
			super();
			this.frame = frame;
		}
		
		@Override
		protected int calculateTabWidth(int tabPlacement, int tabIndex,
										FontMetrics metrics) {
			return 0;
		}
		
		@Override
		protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
			return 0;
		}
		
		@Override
		protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount, int maxTabHeight) {
			return 0;
		}
		
		@Override
		protected int calculateTabAreaWidth(int tabPlacement, int vertRunCount, int maxTabWidth) {
			return 0;
		}
	}
	
	/**
	 * Konstruktor
	 */
	public CMainFrame() {
		// The system look and feel is applied before jbInit builds the window; a failure is only
		// printed and the default look stays in effect.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Published at the start of construction, so getInstance returns this frame even while the
		// rest of the constructor runs. Before any frame is built it returns null.
		myInstance = this;
		// Window events are enabled so that processWindowEvent receives WINDOW_CLOSING and can end
		// the program.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// Takes the next value of the shared CUiObjectParameter counter. Every adjustment this
		// frame issues carries this id, and newValue compares source ids against it to tell its
		// own adjustments from those of others.
		mySourceId = ++CUiObjectParameter.id_count;
		try {
            // A register file stamped 64 (version 4.0 in the major*16+minor scheme of load_file)
            // switches to the 4.0 configuration files. This must happen before jbInit, which reads
            // CMainClass.config_path and config_path_crypt.
            if ((CMainClass.autoload_path != null) && (getFileVersion(CMainClass.autoload_path) == 64)) {
                CMainClass.config_path = "config_40.xml";
                CMainClass.config_path_crypt = "config_40.sec";
            }
			jbInit();
            // Runs after jbInit has read the configuration's PARAMETER element, so the ids in the
            // file can be resolved through getParameterFromId.
            if (CMainClass.autoload_path != null)
				load_file_all(CMainClass.autoload_path); // alle Register automatisch laden
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Voreinstellung der Oberflche
	 *
	 * @throws Exception 
	 */
	private void jbInit() throws Exception {
		imageOpenFile = new ImageIcon(CMainFrame.class.getResource("openFile.png"));
		imageCloseFile = new ImageIcon(CMainFrame.class.getResource("closeFile.png"));
		imageHelp = new ImageIcon(CMainFrame.class.getResource("help.png"));
		Toolkit kit = Toolkit.getDefaultToolkit();
		this.setIconImage(kit.createImage(CMainFrame.class.getResource("logo51_32x32.png")));
		
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(mainLayout);
        // With an autoload file its path is appended to the window title.
        if (CMainClass.autoload_path != null)
            this.setTitle(l.s("Setup VStabi") + "  [ " + CMainClass.autoload_path + " ]");
        else
            this.setTitle(l.s("Setup VStabi"));

		jMenuFile.setText(l.s("File"));
		
		jMenuFileExit.setText(l.s("Exit"));
		jMenuFileExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jMenuFileExit_actionPerformed(e);
			}
		});
		
		jMenuHelp.setText(l.s("Info"));
		jMenuHelpAbout.setIcon(new ImageIcon(CMainFrame.class.getResource("help.png")));
		jMenuHelpAbout.setText(l.s("Info ..."));
		jMenuHelpAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jMenuHelpAbout_actionPerformed(e);
			}
		});
		jMenuError.setIcon(new ImageIcon(CMainFrame.class.getResource("help.png")));
		jMenuError.setText("Event Log");
		jMenuError.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jMenuError_actionPerformed(e);
			}
		});
		// Hidden until newValue sees bit 32 set in parameter 498.
		jMenuError.setVisible(false);
		
		ButtonSaveConfig.setIcon(new ImageIcon(CMainFrame.class.getResource("saveFilePar.gif")));
		ButtonSaveConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonSaveConfig_actionPerformed(e);
			}
		});
		ButtonSaveConfig.setToolTipText(l.s("Save Configuration"));
		
		ButtonSelectModel.setIcon(new ImageIcon(CMainFrame.class.getResource("heli.png")));
		ButtonSelectModel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonSelectModel_actionPerformed(e);
			}
		});
		ButtonSelectModel.setToolTipText(l.s("Select Model Preset"));
		ButtonSelectModel.setText(l.s("Preset"));
		
		PanelEdit.setPreferredSize(new Dimension(1000, 1000));
		PanelEdit.setLayout(null);
		
		MenuEinstellungen.setText(l.s("Settings"));
		MenuItemPanelSettings.setText(l.s("Panel Settings ..."));
		MenuItemPanelSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItemPanelSettings_actionPerformed(e);
			}
		});
		MenuItemParameterSettings.setText(l.s("Parameter Settings ..."));
		MenuItemParameterSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItemParameterSettings_actionPerformed(e);
			}
		});
		MenuParameter.setText(l.s("Parameter"));
		MenuItemParLaden.setIcon(new ImageIcon(CMainFrame.class.getResource("loadFile.gif")));
		MenuItemParLaden.setText(l.s("Load ..."));
		MenuItemParLaden.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItemParLaden_actionPerformed(e);
			}
		});
		MenuItemParSpeich.setHorizontalTextPosition(SwingConstants.TRAILING);
		MenuItemParSpeich.setIcon(new ImageIcon(CMainFrame.class.getResource("saveFile.gif")));
		MenuItemParSpeich.setText(l.s("Save ..."));
		MenuItemParSpeich.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItemParSpeich_actionPerformed(e);
			}
		});
		if (!CMainClass.UseUsb && !CMainClass.UseBluetooth) {
			MenuItemSelectPort.setIcon(new ImageIcon(CMainFrame.class.getResource("port.gif")));
			MenuItemSelectPort.setText(l.s("Select Port ..."));
			MenuItemSelectPort.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					MenuItemSelectPort_actionPerformed(e);
				}
			});
		}
		
		// The toolbar port button is always wired; with Bluetooth the shared handler opens the
		// Bluetooth selector, and with USB the button is never added to the toolbar.
		ButtonSelectPort.setIcon(new ImageIcon(CMainFrame.class.getResource("port.gif")));
		ButtonSelectPort.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItemSelectPort_actionPerformed(e);
			}
		});
		ButtonLoadParam.setIcon(new ImageIcon(CMainFrame.class.getResource("loadFile.gif")));
		ButtonLoadParam.setToolTipText(l.s("Load actual Bank from File"));
		ButtonLoadParam.setText(l.s("Load"));
		ButtonLoadParam.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonLoadParam_actionPerformed(e);
			}
		});
		ButtonSaveParam.setIcon(new ImageIcon(CMainFrame.class.getResource("saveFile.gif")));
		ButtonSaveParam.setToolTipText(l.s("Save actual Bank to File"));
		ButtonSaveParam.setText(l.s("Save"));
		ButtonSaveParam.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ButtonSaveParam_actionPerformed(e);
			}
		});
		LabelVerbindung.setBackground(Color.red);
		LabelVerbindung.setBorder(BorderFactory.createLineBorder(Color.black));
		LabelVerbindung.setOpaque(true);
		LabelAktiv.setOpaque(true);
		LabelAktiv.setBorder(BorderFactory.createLineBorder(Color.black));
		LabelVerbindung.setPreferredSize(new Dimension(38, 20));
		LabelVerbindung.setText(l.s("no Connection"));
		MenuItemChangePassword.setText(l.s("Change passwort ..."));
		MenuItemChangePassword.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItemChangePassword_actionPerformed(e);
			}
		});
		MenuItemUpload.setIcon(new ImageIcon(CMainFrame.class.getResource("upload.gif")));
		MenuItemUpload.setText(l.s("Firmware Upload ..."));
		MenuItemUpload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItemUpload_actionPerformed(e);
			}
		});
		MenuItemOnlineUpdate.setIcon(new ImageIcon(CMainFrame.class.getResource("upload_online.png")));
		MenuItemOnlineUpdate.setText(l.s("Online Update ..."));
		MenuItemOnlineUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItemOnlineUpdate_actionPerformed(e);
			}
		});
		MenuItemHandbuch.setIcon(new ImageIcon(CMainFrame.class.getResource("help.png")));
		MenuItemHandbuch.setText(l.s("Handbook ..."));
		MenuItemHandbuch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItemHandbuch_actionPerformed(e);
			}
		});
		// Each change copies the checkbox into allow_update and shows or hides the upload entry;
		// getXML later writes the flag out as the MENUE element.
		MenuAllowUpdate.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				allow_update = MenuAllowUpdate.isSelected();
				MenuItemUpload.setVisible(allow_update);
			}
		});
		// The port label shows a fixed BT or USB text, or else the name of the serial port that is
		// open at this moment.
		if (CMainClass.UseBluetooth)
			LabelPort.setText("BT");
		else
			if (CMainClass.UseUsb) {
				LabelPort.setText("USB");
			} else {
				LabelPort.setText(CSerialSubsystem.getInstance().getOpenPortName());
			}
		LabelSpacer.setText("  ");
		ScrollPaneEdit.setEnabled(false);
		ToolBarMain.add(ButtonLoadParam, null);
		ToolBarMain.add(ButtonSaveParam, null);
		ToolBarMain.add(ButtonSaveConfig);
        if (CMainClass.UsePresets)
		    ToolBarMain.add(ButtonSelectModel);
		ToolBarMain.addSeparator();
		// No port button for USB, which needs no port choice.
		if (!CMainClass.UseUsb)
			ToolBarMain.add(ButtonSelectPort, null);
		ToolBarMain.add(LabelSpacer, null);
		ToolBarMain.add(LabelPort, null);
		ToolBarMain.addSeparator();
		ToolBarMain.add(LabelVerbindung, null);
		ToolBarMain.add(LabelAktiv, null);
		if (!CMainClass.UseUsb && !CMainClass.UseBluetooth)
			jMenuFile.add(MenuItemSelectPort);
		jMenuFile.add(MenuItemUpload);
		jMenuFile.add(MenuItemOnlineUpdate);
		jMenuFile.addSeparator();
		jMenuFile.add(jMenuFileExit);
		jMenuHelp.add(jMenuHelpAbout);
		jMenuHelp.add(MenuItemHandbuch);
		jMenuHelp.add(jMenuError);
		jMenuBar.add(jMenuFile);
		jMenuBar.add(MenuParameter);
		jMenuBar.add(MenuEinstellungen);
		jMenuBar.add(jMenuHelp);
		
		this.setJMenuBar(jMenuBar);
		contentPane.add(TabbedPaneMain, BorderLayout.CENTER);
		contentPane.add(ToolBarMain, BorderLayout.NORTH);
		ScrollPaneEdit.getViewport().add(PanelEdit, null);
		MenuEinstellungen.add(MenuItemPanelSettings);
		MenuEinstellungen.addSeparator();
		MenuEinstellungen.add(MenuItemParameterSettings);
		MenuEinstellungen.addSeparator();
			// The password change and the update checkbox sit in the Settings menu, which stays
			// hidden until edit mode is entered.
			MenuEinstellungen.add(MenuItemChangePassword); 
			MenuAllowUpdate.setSelected(allow_update);
			MenuEinstellungen.add(MenuAllowUpdate);
		
		MenuParameter.add(MenuItemParLaden);
		MenuParameter.add(MenuItemParSpeich);
		// The initial Main tab holding PanelEdit is a placeholder; a successful setXML calls
		// removeAll before adding the configured pages.
		TabbedPaneMain.add(ScrollPaneEdit, "Main");
		// The Settings menu and the configuration save button are shown only in edit mode; the
		// Alt+E handler toggles both.
		this.MenuEinstellungen.setVisible(false);
		ButtonSaveConfig.setVisible(false);
		if (CMainClass.NoTabs)
			TabbedPaneMain.setUI(new CMainFrame.TabsUI(this));
		
		IXMLElement XMLRoot = null;
		try {
			// The plain configuration is tried first. Failures of key.xml and of setXML are caught
			// separately, so a readable plain file never falls through to the encrypted one.
			XMLRoot = CXMLHelper.loadXML(new File(CMainClass.home_path + File.separator + CMainClass.config_path));
			try {
				// key.xml is read before setXML runs, which matters because setXML uses KEYS from
				// the configuration only when XMLKeys is still null.
				XMLKeys = CXMLHelper.loadXML(new File("key.xml"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				setXML(XMLRoot, false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			sConfigVersion = XMLRoot.getAttribute("Version", "0.0");
		} catch (Exception ex) {
			// Reached when the plain file cannot be read. The encrypted file is tried, and if that
			// also fails a warning is shown and the placeholder tab stays.
			try {
				XMLRoot = CXMLHelper.loadXMLcrypt(new File(CMainClass.home_path + File.separator + CMainClass.config_path_crypt));
				setXML(XMLRoot, false);
				sConfigVersion = XMLRoot.getAttribute("Version", "0.0");
			} catch (Exception ex2) {
				ex2.printStackTrace();
				JOptionPane.showMessageDialog(this, l.s("Configuration unreadable"), l.s("Warning"), JOptionPane.WARNING_MESSAGE);
			}
		}
		// Window size comes from the W and H attributes, 1063 by 700 when absent; nothing changes
		// when neither file could be read.
		if (XMLRoot != null) this.setSize(new Dimension(XMLRoot.getAttribute("W", 1063), XMLRoot.getAttribute("H", 700)));
		
		// Plugins einlesen
		File fplugins = new File(CMainClass.home_path, "plugins");
		// list() returns null when the plugins directory is missing, and then no plugin menu is
		// built.
		String[] plugins = fplugins.list();
		if (plugins != null) {
			// The plugin menu appears when the directory holds any entry at all, even one not
			// ending in .sec. Its Home item selects tab 0, the first configured page.
			if (plugins.length > 0) {
				jMenuPlugin.setText(l.s("Plugins"));
				JMenuItem m = new JMenuItem(l.s("Home"));
				m.setIcon(new ImageIcon(CMainFrame.class.getResource("home.png")));
				m.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						TabbedPaneMain.setSelectedIndex(0);
					}
				});
				jMenuPlugin.add(m);
				jMenuPlugin.addSeparator();
				jMenuBar.add(jMenuPlugin);
			}
			for (int i = 0; i < plugins.length; i++) {
				// Only .sec files are used; each is decrypted and passed to setXML with is_plugin
				// true, which appends its pages and marks them so getXML leaves them out.
				if (plugins[i].endsWith(".sec")) {
					File fp = new File(fplugins, plugins[i]);
					if (fp.isFile()) {
						try {
							IXMLElement XMLFile = CXMLHelper.loadXMLcrypt(fp);
							setXML(XMLFile, true);
							Vector vElements = XMLFile.getChildrenNamed("UI_OBJECT");
							for (int t = 0; t < vElements.size(); t++) {
								IXMLElement XMLUIObj = (IXMLElement) vElements.get(t);
								@SuppressWarnings("hiding")
                                JMenuItem m = new JMenuItem(l.s(XMLUIObj.getAttribute("Name", l.s("Plugin") + t)));
								m.setIcon(new ImageIcon(CMainFrame.class.getResource("plugin.png")));
								// setXML has just appended this plugin's pages at the end, so the
								// first of them sits at the tab count minus the plugin's page
								// count. With 3 main tabs and a 2-page plugin the items carry
								// commands 3 and 4.
								m.setActionCommand("" + (TabbedPaneMain.getComponentCount() - vElements.size() + t));
								jMenuPlugin.add(m);
								m.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										int sel = Integer.parseInt(e.getActionCommand());
										TabbedPaneMain.setSelectedIndex(sel);
									}
								});
							}
						} catch (Exception ex) {
							// A plugin that fails is printed and skipped, and the loop goes on
							// with the next file.
							ex.printStackTrace();
						}
					}
				}
			}
		}
		
		// Alt+E anywhere in the window toggles edit mode. Leaving it needs no password; entering
		// asks once, and after the first correct entry authenticate stays true for the rest of the
		// run.
		jMenuBar.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (global_edit_mode) {
					CMainFrame.this.setResizable(false);
					for (int i = 0; i < TabbedPaneMain.getTabCount(); i++) {
						// Every tab must be a JScrollPane whose viewport holds a CUiObjectPanel,
						// the structure setXML builds; any other tab makes the cast throw.
						JScrollPane p = (JScrollPane) CMainFrame.this.TabbedPaneMain.getComponent(i);
						CUiObjectPanel ep = (CUiObjectPanel) p.getViewport().getComponent(0);
						ep.setEditMode(false);
						CMainFrame.this.global_edit_mode = false;
						MenuEinstellungen.setVisible(false);
						ButtonSaveConfig.setVisible(false);
					}
					return;
				}
				if (!authenticate) {
					CEditModePasswordDialog dlg = new CEditModePasswordDialog(XMLPassword);
					// The password dialog opens 100 px right of and below the content pane's
					// corner, and isResult decides whether editing starts.
					dlg.setLocation(contentPane.getLocationOnScreen().x + 100, contentPane.getLocationOnScreen().y + 100);
					dlg.setVisible(true);
					authenticate = dlg.isResult();
				}
				if (authenticate) {
					CMainFrame.this.setResizable(true);
					for (int i = 0; i < TabbedPaneMain.getTabCount(); i++) {
						JScrollPane p = (JScrollPane) CMainFrame.this.TabbedPaneMain.getComponent(i);
						CUiObjectPanel ep = (CUiObjectPanel) p.getViewport().getComponent(0);
						ep.setEditMode(true);
						global_edit_mode = true;
						MenuEinstellungen.setVisible(true);
						ButtonSaveConfig.setVisible(true);
					}
					return;
				}
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		// Exactly one subsystem reports to stateChanged and stateActive. Bluetooth takes
		// precedence over USB and USB over serial, the same order the port and upload handlers
		// use.
		if (CMainClass.UseBluetooth)
			CBluetoothSubsystem.getInstance().addStateListener(this);
		else
			if (CMainClass.UseUsb)
				CUsbSubsystem.getInstance().addStateListener(this);
			else
				CSerialSubsystem.getInstance().addStateListener(this);
		try {
			// Ids 998, 997, 996 and 498 share one try, so the first that fails skips all later
			// registrations. Each of the other ids has its own try and may be missing without
			// affecting the rest.
			CParameter.getParameterFromId(998).addChangeListener(this, mySourceId);
			CParameter.getParameterFromId(997).addChangeListener(this, mySourceId);
			CParameter.getParameterFromId(996).addChangeListener(this, mySourceId);
			CParameter.getParameterFromId(498).addChangeListener(this, mySourceId);
			try {
				CParameter.getParameterFromId(496).addChangeListener(this, mySourceId);
			} catch (Exception ex) {
			}
			
			try {
				CParameter.getParameterFromId(495).addChangeListener(this, mySourceId);
			} catch (Exception ex) {
			}
			
			try {
				CParameter.getParameterFromId(494).addChangeListener(this, mySourceId);
			} catch (Exception ex) {
			}
			
			try {
				CParameter.getParameterFromId(510).addChangeListener(this, mySourceId);
			} catch (Exception ex) {
			}
			
			try {
				CParameter.getParameterFromId(511).addChangeListener(this, mySourceId);
			} catch (Exception ex) {
			}
			
			try {
				CParameter.getParameterFromId(512).addChangeListener(this, mySourceId);
			} catch (Exception ex) {
			}
			
			try {
				CParameter.getParameterFromId(513).addChangeListener(this, mySourceId);
			} catch (Exception ex) {
			}
			
			try {
				CParameter.getParameterFromId(514).addChangeListener(this, mySourceId);
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		TabbedPaneMain.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		// Tooltips stay visible for 90 seconds instead of the Swing default.
		ToolTipManager.sharedInstance().setDismissDelay(90000);
		
		upload_merk = new File("firmware");
		// The window keeps a fixed size outside edit mode.
		this.setResizable(false);
		// The frame is the timer's own listener: every 200 ms actionPerformed toggles the hint
		// color and counts idle_time up by one.
		timer = new javax.swing.Timer(200, this);
		timer.start();
		
		// enable glas pane component
		glass = (JPanel) getGlassPane();
		glass.setVisible(false);
		glass.setLayout(null);
		glassLabel = new JLabel(l.s("Hit Enter to Send"));
		glassLabel.setBackground(Color.white);
		glassLabel.setHorizontalAlignment(SwingConstants.CENTER);
		glass.add(glassLabel);
		glassLabel.setOpaque(true);
		glassLabel.setLocation(50, 100);
		glassLabel.setSize(190, 30);
		glassLabel.setBorder(BorderFactory.createLineBorder(Color.gray));
		glassLabel.setIcon(new ImageIcon(CMainFrame.class.getResource("enter.png")));
	}
	
	/**
	* Singleton
	* 
	* @return Einziges Objekt der Klasse CMainFrame
	*/
	public static CMainFrame getInstance() {
		// Returns null until the constructor has started.
		return myInstance;
	}
	
	/**
	* Zeigt die Enter-Hilfe am angegebenen Punkt an
	* 
	* @param x
	*            x-Position
	* @param y
	*            y-Position
	*/
	public void showEnterLabel(int x, int y, Component c) {
		glass.setVisible(true);
		message_component = c;
		// The caller passes screen coordinates, which are turned into glass-pane coordinates here.
		int relposx = x - glass.getLocationOnScreen().x;
		int relposy = y - glass.getLocationOnScreen().y;

		// The label goes 20 px below the point, or 30 px above it when the point is within 40 px
		// of the bottom. Horizontally it goes 10 px right, or 140 px left within 180 px of the
		// right edge: in an 800 px wide pane a point at x 700 is past 620, so the label starts at
		// 560.
		if (relposy > (glass.getSize().height - 40)) {
			relposy -= 30;
		} else {
			relposy += 20;
		}

		if (relposx > (glass.getSize().width - 180))
			relposx -= 140;
		else
			relposx += 10;

		glassLabel.setLocation(relposx, relposy);
	}
	
	/**
	* Versteckt die Hilfe wieder
	*/
	public void hideEnterLabel(Component c) {
		// Only the component that showed the hint can hide it, so a late hide from a component
		// that lost focus does not remove a hint another component has just shown.
		if (message_component == c) {
			if (glass != null)
				glass.setVisible(false);
			message_component = null;
		}
	}
	
	/**
	 * Diese Methode regelt was passiert bei Drcken von File=>Beenden
	 * 
	 * @param e
	 *            wird nicht beachtet
	 */
	public void jMenuFileExit_actionPerformed(ActionEvent e) {
		// Ends the JVM at once; nothing is saved on the way out.
		System.exit(0);
	}
	
	/**
	 * Diese Methode regelt was passiert bei Drcken von Help=>About
	 * 
	 * @param e
	 *            wird nicht beachtet
	 */
	public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
		
		CMainFrame_Infodialog dlg = new CMainFrame_Infodialog(this);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = this.getSize();
		Point loc = this.getLocation();
		// Centers the dialog over the frame using its preferred size: a 1063 by 700 frame at (0,
		// 0) with a 400 by 300 dialog gives (331, 200).
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		// Modal, so this call returns only after the dialog is closed.
		dlg.setModal(true);
		dlg.pack();
		dlg.setVisible(true);
	}
	
	/**
	 * Diese Methode regelt was passiert bei Drcken von Help=>Error Log
	 * 
	 * @param e
	 *            wird nicht beachtet
	 */
	public void jMenuError_actionPerformed(ActionEvent e) {
		CErrorList dlg = new CErrorList(this);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = this.getSize();
		Point loc = this.getLocation();
		// Same centering as the info dialog, but this dialog is not made modal here.
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		dlg.pack();
		dlg.setVisible(true);
	}
	
	/**
	 * Wenn Fenster geschlossen wird, Anwendung beenden
	 * 
	 * @param e
	 *            Ereignis
	 */
	protected void processWindowEvent(WindowEvent e) {
		// The normal window handling runs first, and then closing takes the same exit path as File
		// > Exit.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			jMenuFileExit_actionPerformed(null);
		}
	}
	
	/**
	 * Button "Konfiguration Speichern" gedrckt
	 * 
	 * @param e
	 *            unwichtig
	 */
	void ButtonSaveConfig_actionPerformed(ActionEvent e) {
		try {
			// Two copies are written: the plain file without KEYS and the encrypted file with
			// them. If the plain write throws, the encrypted write is skipped and the error is
			// only printed.
			CXMLHelper.saveXML(new File(CMainClass.home_path + File.separator + CMainClass.config_path), getXML(false));
			CXMLHelper.saveXMLcrypt(new File(CMainClass.home_path + File.separator + CMainClass.config_path_crypt), getXML(true));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Liest die Konfiguration aus dem Main Panel aus und speichert sie als
	 * XML-Element zwischen
	 * 
	 * @return XML Repraesentation
	 */
	public IXMLElement getXML(boolean add_secure) {
		// Builds the root element that both configuration files hold and that setXML reads back.
		IXMLElement XMLTopPanel = new XMLElement("ROOT");
		XMLTopPanel.setAttribute("Version", sFileVersion);
		XMLTopPanel.setAttribute("W", "" + getSize().width);
		XMLTopPanel.setAttribute("H", "" + getSize().height);
		
		// The PARAMETER list comes first, followed by one UI_OBJECT per tab in tab order.
		XMLTopPanel.addChild(CParameter.getAllXML());
		for (int i = 0; i < TabbedPaneMain.getTabCount(); i++) {
			JScrollPane p = (JScrollPane) TabbedPaneMain.getComponentAt(i);
			CUiObjectPanel e1 = (CUiObjectPanel) p.getViewport().getComponent(0);
			IXMLElement XMLTmp = e1.getXML();
			XMLTmp.setAttribute("Name", TabbedPaneMain.getTitleAt(i));
			// Each page's preferred size is stored so setXML can restore it, with 1000 by 1000
			// when absent.
			XMLTmp.setAttribute("Height", "" + e1.getPreferredSize().height);
			XMLTmp.setAttribute("Width", "" + e1.getPreferredSize().width);
			// Plugin pages carry isPlugin=True from setXML and are skipped, so a save never copies
			// plugin content into the main configuration.
			if (!XMLTmp.getAttribute("isPlugin", "").equalsIgnoreCase("True"))
				XMLTopPanel.addChild(XMLTmp);
		}
		
		if (XMLPassword != null)
			XMLTopPanel.addChild(XMLPassword);
		
		// KEYS only go into the encrypted copy; the plain copy is written with add_secure false.
		if (add_secure && (XMLKeys != null))
			XMLTopPanel.addChild(XMLKeys);
		
		IXMLElement XMLMenue = new XMLElement("MENUE");
		// The MENUE element carries allow_update across a save and a reload.
		if (allow_update)
			XMLMenue.setAttribute("Upload", "Enabled");
		else
			XMLMenue.setAttribute("Upload", "Disabled");
		XMLTopPanel.addChild(XMLMenue);
		
		XMLTopPanel.addChild(CParameterType.getXmlList());
		
		return XMLTopPanel;
	}
	
	/**
	 * Setzt die Grundstellungen der UI-Elemente
	 * 
	 * @param XMLTopPanel
	 */
	public void setXML(IXMLElement XMLTopPanel, boolean is_plugin) {
		// A main configuration replaces the parameter definitions, all tabs and sFileVersion; a
		// plugin only appends pages.
		if (!is_plugin) {
			IXMLElement XMLParameter = XMLTopPanel.getFirstChildNamed("PARAMETER");
			if (XMLParameter != null)
				CParameter.setAllXML(XMLParameter);
			TabbedPaneMain.removeAll();
			// A file without a Version attribute is treated as 5.0.
			sFileVersion = XMLTopPanel.getAttribute("Version", "5.0");
		}
		Vector vElements = XMLTopPanel.getChildrenNamed("UI_OBJECT");
		
		for (int i = 0; i < vElements.size(); i++) {
			IXMLElement XMLPanel = (IXMLElement) vElements.get(i);
			// The mark lets getXML skip plugin pages when saving.
			if (is_plugin)
				XMLPanel.setAttribute("isPlugin", "True");
			CUiObjectPanel PanelEditTmp = new CUiObjectPanel();
			JScrollPane ScrollPaneTmp = new JScrollPane();
			PanelEditTmp.setXML(XMLPanel);
			// The tab title comes from the panel's internationalized name, read after the panel
			// has taken its XML.
			TabbedPaneMain.add(ScrollPaneTmp, PanelEditTmp.getI18nName().toString());
			ScrollPaneTmp.getViewport().add(PanelEditTmp, null);
			
			PanelEditTmp.setPreferredSize(new Dimension(XMLPanel.getAttribute("Width", 1000), XMLPanel.getAttribute("Height", 1000)));
			PanelEditTmp.setLayout(null);
			// getComponentCount() - 1 is the tab just added; the icon path is taken relative to
			// CMainClass.home_path.
			TabbedPaneMain.setIconAt(TabbedPaneMain.getComponentCount() - 1, new ImageIcon(CMainClass.home_path + File.separator + PanelEditTmp.getIconImagePath()));
			PanelEditTmp.reselect_active();
		}
		if (!is_plugin) {
			// Setup Password Data
			XMLPassword = XMLTopPanel.getFirstChildNamed("PASSWORD");
			if (XMLPassword == null) {
				XMLPassword = new XMLElement("PASSWORD");
				XMLPassword.setAttribute("Value", "ups...");
			}
			// KEYS from the configuration is used only when key.xml could not be read, because
			// jbInit loads key.xml before calling setXML.
			if (XMLKeys == null)
				XMLKeys = XMLTopPanel.getFirstChildNamed("KEYS");
			
			// Setup Men Upload Data
			IXMLElement XMLAllowUpload = XMLTopPanel.getFirstChildNamed("MENUE");
			if (XMLAllowUpload != null) {
				// A MENUE element without an Upload attribute counts as enabled; without MENUE the
				// current allow_update stays as it is.
				allow_update = (XMLAllowUpload.getAttribute("Upload", "Enabled").equalsIgnoreCase("Enabled"));
				MenuAllowUpdate.setSelected(allow_update);
				MenuItemUpload.setVisible(allow_update);
			}
			
			// Setup Typelist
			IXMLElement XMLTypelist = XMLTopPanel.getFirstChildNamed("TYPELIST");
			if (XMLPassword != null)
				CParameterType.init(XMLTypelist);
		}
	}
	
	/**
	 * Button "Panelmen" gedrckt
	 * 
	 * @param e
	 *            unwichtig
	 */
	void MenuItemPanelSettings_actionPerformed(ActionEvent e) {
		// The panel list dialog receives the tabbed pane itself, so it works on the live pages.
		CMainFramePanelList dlg = new CMainFramePanelList(this, TabbedPaneMain);
		dlg.setVisible(true);
	}
	
	/**
	 * Button "Parametermen" gedrckt
	 * 
	 * @param e
	 *            unwichtig
	 */
	void MenuItemParameterSettings_actionPerformed(ActionEvent e) {
		CParameterListDialog dlg = new CParameterListDialog(this);
		dlg.setVisible(true);
	}
	
	/**
	 * Statuszeile
	 */
	public static JLabel LabelPort = new JLabel();
	JLabel LabelSpacer = new JLabel();
	
	/**
	 * Keeps the "Language not supported" dialog to the first failure of the run.
	 */
	boolean first_error_message = true;
	/**
	 * Blink phase of the hint label, flipped on every timer tick.
	 */
	boolean bt;

    
    /**
     * Loads a user-chosen register file in two passes. The first pass checks register 109 against
     * sConfigVersion and converts older files where that is supported; the second, after
     * CLoadTypeDialog confirms, applies each VALUE whose parameter type is marked to load and
     * whose parameter has setOnLoad. Any exception, including a configuration version without a
     * dot, ends in a "cannot be loaded" dialog.
     */
    public void load_file(String path) {
    	try {
    		IXMLElement XMLData = CXMLHelper.loadXML(new File(path));
    		// The version becomes major*16+minor, so "5.3" gives 83 and "4.0" gives 64; register
    		// 109 in a file holds a number on the same scale.
    		int version_code = Integer.parseInt(sConfigVersion.split("\\.")[0]) * 16 + Integer.parseInt(sConfigVersion.split("\\.")[1]);
    		// -10000 marks a missing Register or Value attribute.
    		int id = -10000, val = -10000;
    		int file_version = -1;
    		boolean version_valid = false;
    		Enumeration ERegst = XMLData.getChildrenNamed("VALUE").elements();
    		while (ERegst.hasMoreElements()) {
    			IXMLElement XMLValue = (IXMLElement) ERegst.nextElement();
    			id = XMLValue.getAttribute("Register", -10000);
    			val = XMLValue.getAttribute("Value", -10000);
    			// file_version keeps the last register 109 seen, while version_valid turns true if
    			// any register 109 matches.
    			if (id == 109) file_version = val;
    			if ((id == 109) && (val == version_code))
    				version_valid = true;
    		}
    		// A file stamped 82 (5.2) is accepted by an 83 (5.3) configuration as it is, with no
    		// conversion.
    		if ((file_version == 82) && (version_code == 83))
    			version_valid = true;
    		else
    			if ((file_version == 64) && (version_code == 80)) {
    				version_valid = true;
    				JOptionPane.showMessageDialog(null, "File " + path + " " + l.s("The File to load is of Version 4.0. It will be adapted\nautomatically to Version 5.0. Please check all settings after loading"), l.s("Warning"), JOptionPane.WARNING_MESSAGE);
    				CConvertfrom40to50.convert(XMLData);
    			} else {
    			// Any other file must match the configuration exactly, and a matching file still
    			// passes through CConvertfrom35to36.convert.
    			if (!version_valid) {
    				JOptionPane.showMessageDialog(null, "File " + path + " " + l.s("cannot be loaded!") + "\nWrong Version!", l.s("Error"), JOptionPane.ERROR_MESSAGE);
    				return;
    			}
    			CConvertfrom35to36.convert(XMLData);
    		}
    		
    		CLoadTypeDialog dlg = new CLoadTypeDialog(this);
    		// Nothing is applied unless the user confirms the load dialog.
    		dlg.setSize(400, 220);
    		dlg.setLocation(contentPane.getLocationOnScreen().x + 100, contentPane.getLocationOnScreen().y + 100);
    		dlg.setVisible(true);
    		if (dlg.isErgebnis()) {
    			Enumeration ERegs = XMLData.getChildrenNamed("VALUE").elements();
    			while (ERegs.hasMoreElements()) {
    				IXMLElement XMLValue = (IXMLElement) ERegs.nextElement();
    				id = XMLValue.getAttribute("Register", -10000);
    				val = XMLValue.getAttribute("Value", -10000);
    				// Entries missing either attribute keep the -10000 marker and are skipped.
    				if ((id > -10000) && (val > -10000)) {
    					CParameter p = CParameter.getParameterFromId(id);
    					if (p != null) {
    						int partype = p.getType();
    						CParameterType pt = CParameterType.getType(partype);
    						// Parameters with an unknown type are skipped; each applied value goes
    						// out as an adjustment under this frame's source id.
    						if ((pt != null) && pt.isToLoad() && p.setOnLoad) {
    							CParameter.adjustParameter(new CAdjustment(mySourceId, id, val));
    						}
    					}
    				}
    			}
    		}
    	} catch (Exception ex) {
    		JOptionPane.showMessageDialog(null, "File " + path + " " + l.s("cannot be loaded!"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
    		ex.printStackTrace();
    	}
    }

    /*
     * get File-Version for converting
     */
    public int getFileVersion(String path) {
        // Returns the value of the first register 109, or 0 when there is none or the file cannot
        // be read; a register 109 without a Value attribute yields -10000.
        int val = -10000;
        int id;
        try {
            IXMLElement XMLData = CXMLHelper.loadXML(new File(path));
            Enumeration ERegs = XMLData.getChildrenNamed("VALUE").elements();
            while (ERegs.hasMoreElements()) {
                IXMLElement XMLValue = (IXMLElement) ERegs.nextElement();
                id = XMLValue.getAttribute("Register", -10000);
                val = XMLValue.getAttribute("Value", -10000);
                if (id == 109)
                    return val;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
	/* load all registers automatically, every register with setOnLoad is set */
	
	public void load_file_all(String path) {
		// Unlike load_file there is no version check, no dialog and no type filter: every VALUE
		// whose parameter exists and has setOnLoad is applied.
		int id, val;
		
    	try {
    		IXMLElement XMLData = CXMLHelper.loadXML(new File(path));
    		
    		Enumeration ERegs = XMLData.getChildrenNamed("VALUE").elements();
    		while (ERegs.hasMoreElements()) {
    			IXMLElement XMLValue = (IXMLElement) ERegs.nextElement();
    			id = XMLValue.getAttribute("Register", -10000);
    			val = XMLValue.getAttribute("Value", -10000);
    			if ((id > -10000) && (val > -10000)) {
    				CParameter p = CParameter.getParameterFromId(id);
    				if (p != null) {
    					if (p.setOnLoad) {
    						CParameter.adjustParameter(new CAdjustment(mySourceId, id, val));
    					}
    				}
    			}
    		}
    	} catch (Exception ex) {
    		JOptionPane.showMessageDialog(null, "File " + path + " " + l.s("cannot be loaded!"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
    		ex.printStackTrace();
    	}
	}
	
	/**
	 * Button "Parameterbank laden" gedrckt
	 * 
	 * @param e
	 *            unwichtig
	 */
	void MenuItemParLaden_actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		// path holds the last file loaded or saved, so the chooser opens in its folder; an empty
		// path leaves the choice of start folder to JFileChooser.
		chooser.setCurrentDirectory(new File(path));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				// Accepts .vbr in any letter case, plus directories so the user can move through
				// folders.
				if (f.getName().toLowerCase().endsWith(".vbr") || f.isDirectory()) return true; else return false;
			}
			
			public String getDescription() {
				return "VBar Configuration Files (*.vbr)";
			}
		});
		int returnVal = chooser.showOpenDialog(this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// path is updated before loading, so it is kept even when the load then fails.
			path = chooser.getSelectedFile().getPath();
            load_file(path);
    	}
	}
	
	/**
	 * Button "Parameterbank speichern" gedrckt
	 * 
	 * @param e
	 *            unwichtig
	 */
	void MenuItemParSpeich_actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File(path));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f.getName().toLowerCase().endsWith(".vbr") || f.isDirectory()) return true; else return false;
			}
			
			public String getDescription() {
				return "VBar Configuration Files (*.vbr)";
			}
		});
		int returnVal = chooser.showSaveDialog(this);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			path = chooser.getSelectedFile().getPath();
			
			// ".vbr" is added when missing, so "bank1" becomes "bank1.vbr", and the overwrite
			// check below sees the final name.
			if (!path.toLowerCase().endsWith(".vbr")) path += ".vbr";
			File myfile = new File(path);
			if (myfile.exists()) {
				// Only Yes overwrites; No or closing the question keeps the existing file.
				if (JOptionPane.showConfirmDialog(this, "File " + path + " " + l.s("already exists. Overwrite file ?"), l.s("Error"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
			}
			try {
				IXMLElement e2;
				IXMLElement XMLRegister = new XMLElement("REGISTER");
				// Only parameters flagged readOnSave are written, as VALUE children with Register
				// and Value attributes, the shape load_file and load_file_all read back.
				for (int i = 0; i < CParameter.allParameter.size(); i++) {
					CParameter p = (CParameter) CParameter.allParameter.get(i);
					if (p.readOnSave) {
						e2 = new XMLElement("VALUE");
						e2.setAttribute("Register", "" + p.id);
						e2.setAttribute("Value", "" + p.value);
						XMLRegister.addChild(e2);
					}
				}
				CXMLHelper.saveXML(new File(path), XMLRegister);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, "File " + path + " " + l.s("cannot be saved!"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Button "Port suchen" gedrckt
	 * 
	 * @param e
	 *            unwichtig
	 */
	void MenuItemSelectPort_actionPerformed(ActionEvent e) {
		// Bluetooth opens its own selector, serial opens the port list, and USB does nothing.
		if (CMainClass.UseBluetooth) {
			CBTSelector dlg = new CBTSelector(this);
			dlg.pack();
			dlg.setLocation(getLocationOnScreen().x + 100, getLocationOnScreen().y - 5);
			dlg.setVisible(true);
		} else
			if (!CMainClass.UseUsb) {
				PortSelectDialog dlg = new PortSelectDialog();
				dlg.addActionListener(new ActionListener() {
					public  void actionPerformed(ActionEvent e) {
						// The port is restarted when none is open, when a different port was
						// picked, or when the label does not show the connected text; picking the
						// port already connected leaves it running.
						if ((CSerialSubsystem.getInstance().getPort() == null) || !CSerialSubsystem.getInstance().getPort().getName().equalsIgnoreCase(e.getActionCommand()) || (CMainFrame.this.LabelVerbindung.getText().indexOf(l.s("connected")) < 0)) {
							CSerialSubsystem.getInstance().stopPort();
							CSerialSubsystem.getInstance().startPort();
						}
					}
				});
				dlg.pack();
				dlg.setLocation(getLocationOnScreen().x + 100, getLocationOnScreen().y - 5);
				dlg.setVisible(true);
			}
	}
	
	/**
	 * Button "Parameterbank laden" gedrckt
	 * 
	 * @param e
	 *            unwichtig
	 */
	void ButtonLoadParam_actionPerformed(ActionEvent e) {
		MenuItemParLaden_actionPerformed(e);
	}
	
	/**
	 * Button "Parameterbank speichern" gedrckt
	 * 
	 * @param e
	 *            unwichtig
	 */
	void ButtonSaveParam_actionPerformed(ActionEvent e) {
		MenuItemParSpeich_actionPerformed(e);
	}
	
	/**
	 * Wird aufgerufen, wenn der Status des Parsers sich ndert
	 * 
	 * @param state
	 *            neuer Status
	 */
	public void stateChanged(int state) {
		// Codes: 1 connection lost, 2 connected, 3 port opened, 4 no port.
		switch (state) {
			case 1 :
				LabelVerbindung.setBackground(Color.red);
				LabelVerbindung.setText(l.s("no Connection"));
				// idle_time starts again from 0, after which the timer counts 200 ms ticks.
				port_active = false;
				idle_time = 0;
				break;
			case 2 :
				LabelVerbindung.setBackground(Color.green);
				LabelVerbindung.setText(l.s("connected"));
				// On connection, parameter 999 is also set to 1.0 under this frame's source id.
				CParameter.adjustParameter(new CAdjustment(mySourceId, 999, 1.0));
				// port_active gates the online update; only codes 1 and 2 change it.
				port_active = true;
				break;
			case 3 :
				// Code 3 always reads the name from the serial subsystem, whichever subsystem sent
				// it.
				LabelPort.setText(CSerialSubsystem.getInstance().getPort().getName());
				break;
			case 4 :
				LabelPort.setText("<none>");
				break;
		}
	}
	
	/**
	 * Wird aufgerufen, wenn der Status der Parserverarbeitung sich ndert
	 * 
	 * @param state
	 *            neuer Status
	 */
	public void stateActive(int state) {
		switch (state) {
			case 0 :
				// Codes: 0 sending (orange), 1 ready (green), 2 timeout (red), 3 checksum error
				// (red); other codes leave the label as it was.
				LabelAktiv.setText("  " + l.s("sending data... please wait") + "  ");
				LabelAktiv.setBackground(Color.orange);
				break;
			case 1 :
				LabelAktiv.setBackground(Color.green);
				LabelAktiv.setText("  " + l.s("ready") + "  ");
				break;
			case 2 :
				LabelAktiv.setBackground(Color.red);
				LabelAktiv.setText("  " + l.s("Timeout!") + "  ");
				break;
			case 3 :
				LabelAktiv.setBackground(Color.red);
				LabelAktiv.setText("  " + l.s("Check sum error! Please check Connection!") + "  ");
				break;
		}
	}
	
	/**
	 * Button "Passwort ndern" gedrckt
	 * 
	 * @param e
	 *            unwichtig
	 */
	void MenuItemChangePassword_actionPerformed(ActionEvent e) {
		// The dialog receives the XMLPassword element that getXML later writes out.
		CNewPasswordDialog dlg = new CNewPasswordDialog(this, XMLPassword);
		dlg.pack();
		dlg.setLocation(getLocationOnScreen().x + 100, getLocationOnScreen().y + 10);
		dlg.setVisible(true);
	}
	
	/**
	 * Button "Upload" gedrckt
	 * 
	 * @param e
	 *            unwichtig
	 */
	void MenuItemUpload_actionPerformed(ActionEvent e) {
		// Bluetooth refuses; USB passes a null port to CUpdateHandler; serial needs an open port
		// first.
		if (CMainClass.UseBluetooth)
			JOptionPane.showMessageDialog(null, "No Firmware Updates over Bluetooth!!", l.s("Error"), JOptionPane.ERROR_MESSAGE);
		else
			if (CMainClass.UseUsb) {
				JFileChooser chooser = new JFileChooser();
				// upload_merk starts as the relative path "firmware" and then holds the last
				// chosen file; for a file that is not a directory JFileChooser opens its parent
				// folder.
				chooser.setCurrentDirectory(upload_merk);
				chooser.setFileFilter(new FileFilter() {
					public boolean accept(File f) {
						if (f.getName().toLowerCase().endsWith(".trec") || f.getName().toLowerCase().endsWith(".urec") || f.isDirectory()) return true; else return false;
					}
					
					public String getDescription() {
						return "VBar Firmware Files (*.trec,*.urec)";
					}
				});
				int returnVal = chooser.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					if (chooser.getSelectedFile().exists()) {
						upload_merk = chooser.getSelectedFile();
						// The chosen file is remembered only when it exists.
						new CUpdateHandler(null, chooser.getSelectedFile(), this);
					} else
						JOptionPane.showMessageDialog(null, l.s("The selected Firmware File cannot be found") + ": " + chooser.getSelectedFile().getName(), l.s("Error"), JOptionPane.ERROR_MESSAGE);
				}
			} else
				if (CSerialSubsystem.getInstance().getPort() == null)
					JOptionPane.showMessageDialog(null, l.s("Port not Available"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
				else {
					JFileChooser chooser = new JFileChooser();
					chooser.setCurrentDirectory(upload_merk);
					chooser.setFileFilter(new FileFilter() {
						public boolean accept(File f) {
							if (f.getName().toLowerCase().endsWith(".trec") || f.getName().toLowerCase().endsWith(".urec") || f.isDirectory()) return true; else return false;
						}
						
						public String getDescription() {
							return "VBar Firmware Files (*.trec,*.urec)";
						}
					});
					int returnVal = chooser.showOpenDialog(null);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						if (chooser.getSelectedFile().exists()) {
							upload_merk = chooser.getSelectedFile();
							// The serial path hands the open port itself to CUpdateHandler.
							new CUpdateHandler(CSerialSubsystem.getInstance().getPort(), chooser.getSelectedFile(), this);
						} else
							JOptionPane.showMessageDialog(null, l.s("The selected Firmware File cannot be found") + ": " + chooser.getSelectedFile().getName(), l.s("Error"), JOptionPane.ERROR_MESSAGE);
					}
				}
	}
	
	/**
	 * Button "Online-Update" gedrckt
	 * 
	 * @param e
	 *            unwichtig
	 */
	void MenuItemOnlineUpdate_actionPerformed(ActionEvent e) {
		// The online update needs a connection reported by stateChanged code 2, since it checks
		// port_active rather than whether a port object exists.
		if (CMainClass.UseBluetooth)
			JOptionPane.showMessageDialog(null, l.s("No Firmware Updates over Bluetooth!!"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
		else
			if (!port_active)
				JOptionPane.showMessageDialog(null, l.s("Port not Available"), l.s("Error"), JOptionPane.ERROR_MESSAGE);
			else {
				CSoftwareSelector dlg = new CSoftwareSelector(this);
				dlg.setLocation(getLocationOnScreen().x + 80, getLocationOnScreen().y - 8);
				dlg.pack();
				dlg.setSize(600, 400);
				dlg.setVisible(true);
			}
	}
	
	/**
	 * Button "Handbuch" gedrckt
	 * 
	 * @param e
	 *            unwichtig
	 */
	void MenuItemHandbuch_actionPerformed(ActionEvent e) {
		// The handbook entry only sets parameter 998 to 0 under this frame's source id; nothing
		// else happens in this class.
		CParameter.adjustParameter(new CAdjustment(mySourceId, 998, 0.0));
	}
	
	/**
	 * Nachricht von einem Parameter, der verndert wurde
	 * 
	 * @param adjustment
	 *            Die nderung
	 */
	public void newValue(CAdjustment adjustment) {
		// Parameters 510 to 514 are stored in my_serial, and after each update all five are
		// compared. When they equal either of two fixed sequences, a web page is opened through
		// CUiObjectButton.openUrl and the program ends.
		if ((adjustment.getParameter() >= 510) && (adjustment.getParameter() <= 514)) {
			my_serial[adjustment.getParameter() - 510] = adjustment.getValue();
			if ((my_serial[0] == 21) && (my_serial[1] == 16) && (my_serial[2] == 0) && (my_serial[3] == 56) && (my_serial[4] == 148)) { // bestimmte Seriennummer: Seite oeffnen, beenden
				CUiObjectButton.openUrl("www.vendor.example/register_unit");
				System.exit(0);
			}
			if ((my_serial[0] == 21) && (my_serial[1] == 16) && (my_serial[2] == 1) && (my_serial[3] == 41) && (my_serial[4] == 97)) { // bestimmte Seriennummer: Seite oeffnen, beenden
				CUiObjectButton.openUrl("www.vendor.example/register_unit");
				System.exit(0);
			}
		}
        if (adjustment.getParameter() == 998) {
        }
		// Seitentrigger
		if (adjustment.getParameter() == 997) {
			try {
				// Page trigger: 10101 opens the preset dialog, 100 moves one tab forward, 101 one
				// tab back, and any other value is taken as a tab index.
				if (adjustment.getValue() == 10101) {
					ButtonSelectModel_actionPerformed(new java.awt.event.ActionEvent(this, 0, ""));
				} else if (adjustment.getValue() == 100) {
					TabbedPaneMain.setSelectedIndex(TabbedPaneMain.getSelectedIndex() + 1);
				} else if (adjustment.getValue() == 101) {
					TabbedPaneMain.setSelectedIndex(TabbedPaneMain.getSelectedIndex() - 1);
				} else
					TabbedPaneMain.setSelectedIndex(adjustment.getValue());
			} catch (Exception ex) {
				// An index the tabbed pane rejects throws, and the exception is only printed.
				ex.printStackTrace();
			}
		}
		// Modelauswahl triggern
		if (adjustment.getParameter() == 996) {
			// Parameter 996 opens the preset dialog on any change, whatever its value.
			ButtonSelectModel_actionPerformed(new java.awt.event.ActionEvent(this, 0, ""));
		}
		// Error state vstabi
		if (adjustment.getParameter() == 498) {
			// Bit 32 of parameter 498 shows the Event Log entry, and a clear bit hides it again.
			if ((adjustment.getValue() & 32) != 0) {
				if (!jMenuError.isVisible())
					jMenuError.setVisible(true);
			} else {
				if (jMenuError.isVisible())
					jMenuError.setVisible(false);
			}
		}
		
		// Sperrschluessel
		if (adjustment.getParameter() == 496) {
			// Lock response: status 1 on parameter 496 from another source starts it, and it needs
			// XMLKeys plus lock_key and lock_oem already received from 495 and 494.
			int lock_status = adjustment.getValue();
			
			try {
				if (XMLKeys == null) {
					System.out.println("no Key.");
					return;
				}
				// The loop below writes 496 itself; skipping this frame's own adjustments keeps
				// those writes from starting the response again.
				if ((adjustment.getSourceID() != mySourceId)) {
					if (lock_status == 1) {
						boolean lock_state = false;
						int val;
						lock_pos = 0;
						// Finds the KEYS child whose Id equals lock_oem; with no match lock_state
						// stays false and nothing is sent.
						for (int t = 0; t < XMLKeys.getChildrenCount(); t++) {
							int id = (XMLKeys.getChildAtIndex(t)).getAttribute("Id", -1);
							if (id == lock_oem) {
								IXMLElement XMLOem = XMLKeys.getChildAtIndex(t);
								IXMLElement XMLKey = XMLOem.getFirstChildNamed("KEY");
								
								for (int ln = 0; ln < XMLOem.getChildrenCount(); ln++) {
									IXMLElement XMLLang = XMLOem.getChildAtIndex(ln);
									// The key is used only when some child of the OEM entry has a
									// Code equal to the default locale's language and a Csum equal
									// to CMainClass.lang_csum.
									if (XMLLang.getAttribute("Code", "").equals(Locale.getDefault().getLanguage()))
										if (XMLLang.getAttribute("Csum", 0) == CMainClass.lang_csum)
											lock_state = true;
								}
								if (lock_state) {
									String sKey = XMLKey.getContent();
									// Integer.decode reads decimal, 0x hex or leading-zero octal
									// tokens; more than ten tokens overrun key[] and land in the
									// catch below.
									StringTokenizer st = new StringTokenizer(sKey, ",");
									int p = 0;
									while (st.hasMoreTokens())
										key[p++] = Integer.decode(st.nextToken().trim()).intValue();
								} else {
									// The language error is shown only once per run, however often
									// the response is requested.
									if (first_error_message) {
										Object[] options = {"Cancel"};
										JOptionPane.showOptionDialog(CMainClass.frame, l.s("Language not supported"), l.s("Error"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options, null);
									}
									first_error_message = false;
								}
							}
						}
						if (lock_state)
							for (int j = 0; j < 10; j++) {
								// Each of the ten steps reads register 510 plus the step index,
								// mixes it with lock_key and key[], and sends the result on
								// parameter 496.
								val = CParameter.getParameterFromId(510 + lock_pos).value;
								// % binds tighter than >>, so the shift is (lock_pos + 1) % 3,
								// cycling 1, 2, 0. With lock_key 0x0100 at step 0: 0x0100 ^ 0x02c4
								// = 0x03c4, shifted by 1 gives 0x01e2, plus 17 gives 0x01f3, and
								// masking leaves 0xf3.
								val ^= (((lock_key ^ lock_key_ref) >> (lock_pos + 1) % 3) + 17) & 0xff & 0xff;
								val &= 0xff;
								val ^= key[lock_pos];
								val &= 0xff;
								// A zero result is sent as 25, so no step ever sends 0.
								if (val == 0) val = 25;
								CParameter.adjustParameter(new CAdjustment(mySourceId, 496, val));
								lock_pos++;
							}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (adjustment.getParameter() == 495) {
			// Stored for the next lock response; it has to arrive before parameter 496 reports
			// status 1.
			lock_key = adjustment.getValue();
		}
		
		if (adjustment.getParameter() == 494) {
			// Selects the KEYS entry for the next lock response; like lock_key it has to arrive
			// first.
			lock_oem = adjustment.getValue();
		}
		
	}
	
	/**
	 * Button "Preset-Dialog" anzeigen
	 * 
	 * @param e
	 *            unwichtig
	 */
	void ButtonSelectModel_actionPerformed(ActionEvent e) {
		CModelSelector dlg = new CModelSelector(this);
		// The preset dialog opens 20 px right of and below the frame's corner.
		dlg.setLocation(getLocationOnScreen().x + 20, getLocationOnScreen().y + 20);
		dlg.pack();
		dlg.setVisible(true);
	}
	
	/**
	 * Beobachter fr Blink-Timer
	 */
	public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
		// Runs on every 200 ms timer tick, so the hint alternates red and black five times a
		// second and idle_time grows by 5 per second.
		bt = !bt;
		if (bt)
			glassLabel.setForeground(Color.RED);
		else
			glassLabel.setForeground(Color.BLACK);
		idle_time++;
	}
};
