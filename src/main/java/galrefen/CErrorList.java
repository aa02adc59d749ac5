/*
 * Shows an event log read from a microcontroller as a table with a time graph above it. The Get
 * buttons clear the shared Errors vector and send a request value through parameter 107. Each
 * value that comes back arrives through newValue, because the dialog listens on parameter 140; the
 * model adds it to Errors, recomputes the times and refreshes the table and the graph. A 100 ms
 * Swing timer counts ticks since the last request or value, and after more than 10 ticks it swaps
 * the wait label back for the table. Icons and texts come from errors.xml entries matched by their
 * Code attribute.
 */
package galrefen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import net.n3.nanoxml.IXMLElement;

/**
 * Shows a list of error/events in the main system.
 */
public class CErrorList extends JDialog implements ValueChangeListener {
  private JScrollPane TableScrollPane = new JScrollPane();
  private JPanel ButtonPanel = new JPanel();
  private JButton CloseButton = new JButton();
  private JButton GetButton = new JButton();
  private JTable ErrorTable = new JTable();
  /**
   * The model reads and changes this dialog's Errors, XMLErrorDesc and PaintLabel directly, so it
   * is built with a reference to this instance.
   */
  private CErrorListModel model = new CErrorListModel(this);
  /**
   * Stays null until jbInit loads errors.xml; every lookup in the model checks for null and falls
   * back to a placeholder.
   */
  private IXMLElement XMLErrorDesc = null;
  /**
   * Holds CErr entries with the most recently received code at index 0, because add inserts at the
   * front.
   */
  Vector Errors = new Vector();
  private JButton SaveButton = new JButton();
  /**
   * A per-instance id taken from a shared counter; listeners are registered under it and removed
   * with it in dispose.
   */
  private int myId = ++CUiObjectParameter.id_count;
  private JButton GetAllButton = new JButton();
  private JLabel WaitLabel = new JLabel("Wait");
  /**
   * Counts 100 ms timer ticks since the last request or received value; newValue and the Get
   * handlers reset it to keep the wait label up.
   */
  private int timer_count = 0;
  private CErrorGraph PaintLabel = new CErrorGraph();
  private Timer timer;

  /**
   * Element in the error entry list.
   */
  public class CErr {
    int code;
    /**
     * Set from a time signal, or 10 by default for code 0; the reload sums it into time and
     * time_absolute, which the table shows as mm:ss.
     */
    int delay;
    /**
     * The delay sum since the most recent reset code (0x0e, 1 or 2) in list order.
     */
    int time;
    /**
     * The delay sum since the start of the list, never reset; the selection listener passes it to
     * the graph.
     */
    int time_absolute;
  }

  /**
   * Data model used to show the error list as table.
   */
  public static class CErrorListModel extends AbstractTableModel {
    final CErrorList owner;

    public CErrorListModel(CErrorList container) {
      owner = container;
    }

    public int getRowCount() {
      return owner.Errors.size();
    }

    public int getColumnCount() {
      return 4;
    }

    public String getColumnName(int column) {
      switch (column) {
        case 0:
          return "."; // return type
        case 1:
          return "Error"; // internal error code
        case 2:
          return "Time"; // elapsed time mm:ss
        case 3:
          return "Descr."; // text description of the error
      }
      return "";
    }

    /**
     * Searches the XML children linearly on every call, so each cell render rescans the
     * description list.
     */
    public Object getValueAt(int row, int column) {
      CErr err = (CErr) owner.Errors.get(row);

      // search for error text and type
      IXMLElement XMLEntry = null;
      if (owner.XMLErrorDesc != null) {
        for (int i = 0; i < owner.XMLErrorDesc.getChildrenCount(); i++) {
          IXMLElement XMLTmp = owner.XMLErrorDesc.getChildAtIndex(i);
          // Children without a Code attribute read as -1, so they do not match any code that add
          // stores.
          if (XMLTmp.getAttribute("Code", -1) == err.code) {
            XMLEntry = XMLTmp;
            break;
          }
        }
      }

      switch (column) {
        case 0:
          if (XMLEntry != null) {
            if (XMLEntry.getAttribute("Type", "").
                equalsIgnoreCase("Good")) {
              return new ImageIcon(CMainFrame.class.getResource(
                  "OK.gif"));
            }
            else if (XMLEntry.getAttribute("Type", "").
                     equalsIgnoreCase("Critical")) {
              return new ImageIcon(CMainFrame.class.getResource(
                  "ERROR.gif"));
            }
            else if (XMLEntry.getAttribute("Type", "").
                     equalsIgnoreCase("Warning")) {
              return new ImageIcon(CMainFrame.class.getResource(
                  "WARNING.png"));
            }
            else if (XMLEntry.getAttribute("Type", "").
                     equalsIgnoreCase("Info")) {
              return new ImageIcon(CMainFrame.class.getResource(
                  "NONE.gif"));
            }
          }
          return null;
        case 1:
          return new Integer(err.code);
        case 2: {
          // Formats as minutes:seconds with zero-padded seconds, e.g. time 125 gives "5", then
          // "05", then "2:05 ".
          String s = (err.time % 60) + "";
          if (s.length() == 1) {
            s = "0" + s;
          }
          s = (err.time / 60) + ":" + s + " ";
          return s;
        }
        case 3:
          if (XMLEntry != null) {
            // find language specific text
            IXMLElement XMLText;
            IXMLElement XMLUseText = null;
            // Does not break on a match, so if several children share the locale language, the
            // last one is used.
            for (int i = 0; i < XMLEntry.getChildrenCount(); i++) {
              XMLText = XMLEntry.getChildAtIndex(i);
              if (XMLText.getAttribute("Lang", "").equalsIgnoreCase(
                  Locale.getDefault().getLanguage())) {
                XMLUseText = XMLText;
              }
            }
            // Falls back to the English text when nothing matches the default locale's language;
            // if neither exists, or the chosen text lacks a Short attribute, "???" is shown.
            if (XMLUseText == null) {
              for (int i = 0; i < XMLEntry.getChildrenCount(); i++) {
                XMLText = XMLEntry.getChildAtIndex(i);
                if (XMLText.getAttribute("Lang", "").equalsIgnoreCase("en")) {
                  XMLUseText = XMLText;
                }
              }
            }
            return (XMLUseText == null) ? "???" : XMLUseText.getAttribute("Short", "???");
          }
          else {
            return "-- no description --";
          }
      }

      return "";
    }

    public Class getColumnClass(int columnIndex) {
      switch (columnIndex) {
        case 0:
          return Icon.class;
        case 1:
          return Integer.class;
        case 2:
          return Integer.class;
        case 3:
          return String.class;
      }
      return Object.class;
    }

    /**
     * Walks the list from index 0 and sums each delay into both counters. A reset code zeroes the
     * relative counter after adding its own delay. For example, delays 3, 4, 5 (code 1) and 2 give
     * times 3, 7, 0, 2 and absolute times 3, 7, 12, 14.
     */
    public void reload() {
      int time = 0;
      int time_absolute = 0;

      for (int i = 0; i < owner.Errors.size(); i++) {
        CErr err = (CErr) owner.Errors.get(i);
        time += err.delay;
        time_absolute += err.delay;
        if (err.code == 0x0e || err.code == 1 || err.code == 2) {
          time = 0; // clear counter
        }
        err.time = time;
        err.time_absolute = time_absolute;
      }

      owner.PaintLabel.setData(owner.Errors, owner.XMLErrorDesc);
      // add does not notify the table, so this is what refreshes the view after newValue adds an
      // entry.
      fireTableDataChanged();
    }

    public void clear() {
      owner.Errors.clear();
      fireTableDataChanged();
    }

    /**
     * Values from 0xf0 up are time signals and the rest are codes. A signal sets the delay of the
     * entry at index 0 to value − 0xf0 + 1, so 0xf4 gives 5. A code entry must therefore arrive
     * before any signal; on an empty list get(0) throws.
     */
    public void add(int error) {
      if (error >= 0xf0) {
        // this is a time signal
        CErr err = (CErr) owner.Errors.get(0);
        err.delay = error - 0xf0 + 1;
      }
      else {
        // this is an error code
        CErr err = owner.new CErr();
        err.code = error;
        if (error == 0) {
          err.delay = 10;
        }

        owner.Errors.add(0, err);
      }
    }
  }

  /**
   * Special Table Cell Renderer for the Error Table shows Resets in grey.
   */
  public static class CErrorListCellRenderer
      extends DefaultTableCellRenderer {

    final CErrorList owner;
    JLabel renderLabel;

    public CErrorListCellRenderer(CErrorList o) {
      owner = o;
      renderLabel = new JLabel();
    }

    /**
     * Returns its own label instead of the component built by super, copying that component's
     * foreground and, for other rows, its background, so selection colours carry over. Rows whose
     * text starts with "Reset" are grey even when selected. The cast requires a String value,
     * which matches its registration for the String column class.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
      Component c = super.getTableCellRendererComponent(table, value,
          isSelected, hasFocus, row, column);

      String str = (String) value;
      renderLabel.setText(str);
      renderLabel.setOpaque( true );
      
      if (str.startsWith("Reset")) {
          renderLabel.setBackground( Color.lightGray );
      }
      else
          renderLabel.setBackground( c.getBackground() );
      
      renderLabel.setForeground(c.getForeground());

      return renderLabel;
    }
  }

  /**
   * An exception from jbInit is only printed, so the dialog can still be shown partly built.
   */
  public CErrorList(JFrame parent) throws HeadlessException {
    super(parent);
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    CloseButton.setIcon(new ImageIcon(CErrorList.class.getResource("OK.gif")));
    CloseButton.setText("Close");
    CloseButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        CloseButton_actionPerformed(e);
      }
    });
    GetButton.setIcon(new ImageIcon(CErrorList.class.getResource("loadFile.gif")));
    GetButton.setText("Get 100 Entries");
    GetButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        GetButton_actionPerformed(e);
      }
    });
    this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    this.setTitle("Event Log");
    SaveButton.setIcon(new ImageIcon(CErrorList.class.getResource(
        "saveFile.gif")));
    SaveButton.setText("Save Log");
    SaveButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        SaveButton_actionPerformed(e);
      }
    });
    GetAllButton.setIcon(new ImageIcon(CErrorList.class.getResource("openFile.png")));
    GetAllButton.setText("Get All Entries");
    GetAllButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        GetAllButton_actionPerformed(e);
      }
    });
    WaitLabel.setBackground(UIManager.getColor("window"));
    WaitLabel.setOpaque(true);
    WaitLabel.setRequestFocusEnabled(true);
    WaitLabel.setHorizontalAlignment(SwingConstants.CENTER);
    WaitLabel.setHorizontalTextPosition(SwingConstants.CENTER);
    WaitLabel.setIcon(new ImageIcon(CErrorList.class.getResource("waiticon.gif")));
    WaitLabel.setText("Read Data");
    WaitLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
    PaintLabel.setBorder(BorderFactory.createLoweredBevelBorder());
    PaintLabel.setMinimumSize(new Dimension(34, 50));
    PaintLabel.setPreferredSize(new Dimension(34, 50));
    PaintLabel.setText("jLabel1");
    ButtonPanel.add(GetAllButton, null);
    ButtonPanel.add(GetButton, null);
    ButtonPanel.add(SaveButton, null);
    this.getContentPane().add(TableScrollPane, BorderLayout.CENTER);
    this.getContentPane().add(ButtonPanel, BorderLayout.SOUTH);
    ButtonPanel.add(CloseButton, null);
    this.getContentPane().add(PaintLabel, BorderLayout.NORTH);
    TableScrollPane.getViewport().add(ErrorTable, null);
    // The model must be set before the column widths below, because the four columns are created
    // from getColumnCount.
    ErrorTable.setModel(model);
    // Single-interval selection keeps the selected rows contiguous, so the first and last selected
    // rows bound the range passed to the graph.
    ErrorTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

    // handle listening on selection
    ErrorTable.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {

      // With two or more rows selected, the graph is limited to their absolute times. For example,
      // rows 2–4 give start 2 and stop 5, so min comes from row 2 and max from row 4; otherwise
      // the graph shows the whole time span.
      public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // some row is selected
        int start = ErrorTable.getSelectedRow();
        int stop = ErrorTable.getSelectedRow() +
                   ErrorTable.getSelectedRowCount();

        // test of it is "deselection" or just a single row selection
        if (start < 0 || ErrorTable.getSelectedRowCount() < 2) {
          PaintLabel.setTimeAll();
        }
        else {
          if (start >= 0) {
            int min = ( (CErr) Errors.get(start)).time_absolute;
            int max = ( (CErr) Errors.get(stop - 1)).time_absolute;
            PaintLabel.setTime(min, max);
          }
        }
      }
    });

    // load error database from XML file
    XMLErrorDesc = CXMLHelper.loadXML(new File("errors.xml"));

    // determine width of the columns
    ErrorTable.getColumnModel().getColumn(0).setPreferredWidth(20);
    ErrorTable.getColumnModel().getColumn(0).setMaxWidth(20);
    ErrorTable.getColumnModel().getColumn(1).setPreferredWidth(60);
    ErrorTable.getColumnModel().getColumn(2).setPreferredWidth(60);
    ErrorTable.getColumnModel().getColumn(3).setPreferredWidth(450);

    // register at main memory listener
    CParameter param = CParameter.getParameterFromId(140);
    // If parameter 140 does not exist, no values ever arrive and the wait label disappears only
    // when the timer expires.
    if (param != null) {
      param.addChangeListener(this, myId);
    }

    // render table taking into account the "reset" markers
    ErrorTable.setDefaultRenderer(String.class, new CErrorListCellRenderer(this));

    // and run timer
    timer = new Timer(100, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        timer_action();
      }
    });
    timer.start();
  }

  /**
   * Clean up.
   */
  public void dispose() {
    // Removes the listeners registered under myId so newValue is not called on a closed dialog.
    CParameter.cleanupListenersForId(myId);
    if (timer != null) timer.stop();
    super.dispose();
  }

  /**
   * Close button clicked. Closes the dialog.
   *
   * @param e ActionEvent The event from the controls
   */
  void CloseButton_actionPerformed(ActionEvent e) {
    dispose();
  }

  /**
   * Display a dialog to select a PDF file to save.
   *
   * @param e ActionEvent The event from the controls
   */
  void SaveButton_actionPerformed(ActionEvent e) {
    JFileChooser chooser = new JFileChooser();
    // The relative path resolves against the process working directory.
    chooser.setCurrentDirectory(new File("log"));
    chooser.setSelectedFile(new File("log.pdf"));
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setFileFilter(new PdfFileFilter(this));

    int returnVal = chooser.showSaveDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      // Runs synchronously on the event thread with the live Errors vector, between the wait and
      // default cursor changes.
      new CPdfLog(Errors, chooser.getSelectedFile());
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Read error list from microcontroller.
   * @param e ActionEvent
   */
  void GetButton_actionPerformed(ActionEvent e) {
    // Clears the list before the request so the answers are not mixed with earlier data. Parameter
    // 107 must exist; a missing one makes p null and the next call throws.
    model.clear();
    CParameter p = CParameter.getParameterFromId(107);
    p.adjust(new CAdjustment(myId, 107, 63));

    // show wait label
    timer_count = 0;
    // The buttons stay disabled and the wait label stays up until timer_action sees more than 10
    // quiet ticks.
    GetButton.setEnabled(false);
    GetAllButton.setEnabled(false);
    SaveButton.setEnabled(false);
    TableScrollPane.getViewport().remove(ErrorTable);
    TableScrollPane.getViewport().add(WaitLabel, null);
  }

  boolean has_new = false;

  /**
   * @see newValue
   * @param a Adjustment
   */
  public void newValue(CAdjustment a) {
    // Each value triggers a full reload, so the times are recomputed over the whole list on every
    // arrival.
    model.add( (int) a.getValue());
    model.reload();

    int pos = model.getRowCount() - 1;
    ErrorTable.revalidate();
    ErrorTable.scrollRectToVisible(ErrorTable.getCellRect(pos, pos, true));
    ErrorTable.repaint();
    // Makes timer_action select and scroll to the last row once the data stops.
    has_new = true;
    timer_count = 0;
  }

  /**
   * Read ALL error from microcontroller.
   * @param e ActionEvent
   */
  void GetAllButton_actionPerformed(ActionEvent e) {
    model.clear();
    CParameter p = CParameter.getParameterFromId(107);
    // Same flow as GetButton_actionPerformed, but it sends request value 64 instead of 63.
    p.adjust(new CAdjustment(myId, 107, 64));

    // show wait label
    timer_count = 0;
    GetButton.setEnabled(false);
    GetAllButton.setEnabled(false);
    SaveButton.setEnabled(false);
    TableScrollPane.getViewport().remove(ErrorTable);
    TableScrollPane.getViewport().add(WaitLabel, null);
  }

  /**
   * Timer handling to wait until the MC has really stopped sending numbers then
   * change the dialog back to the list.
   */
  void timer_action() {
    timer_count++;

    // More than 10 ticks without a new value, about one second, is taken as the end of the
    // transfer.
    if (timer_count > 10) {
      // get next entries
      GetButton.setEnabled(true);
      GetAllButton.setEnabled(true);
      SaveButton.setEnabled(true);
      TableScrollPane.getViewport().remove(WaitLabel);
      TableScrollPane.getViewport().add(ErrorTable, null);

      /* scroll new entry into view */
      int pos = ErrorTable.getRowCount() - 1;
      // Selection happens only for tables with at least two rows; with one row, has_new is left
      // set.
      if (pos > 0) {
        if (has_new) {
          ErrorTable.setRowSelectionInterval(pos, pos);
          ErrorTable.scrollRectToVisible(ErrorTable.getCellRect(pos, pos, true));
          ErrorTable.repaint();
          repaint();
        }
        has_new = false;
      }
    }
  }
}
