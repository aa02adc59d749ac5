/*
 * Drives the event-log dialog through the running main frame and also checks the list model's time
 * arithmetic directly. The first test starts the program with a handler that picks events.pdf in
 * any file chooser, then shows the menu entry through parameter 498 and opens the dialog. For each
 * read button it feeds the log as successive adjustments of parameter 140, then compares the table
 * rows, the graph range, one painted pixel and the saved PDF text. It ends by closing the dialog
 * while a read is running. The second test builds a model on a dialog without an owner, adds raw
 * values and reads dlg.Errors after reload.
 */
package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** The event log: menu item, reading through 107/140, graph, PDF; the model's time rules. */
public class CErrorListTest {

	/**
	 * Depth-first search that returns the first component of the given type; a null text matches
	 * any component. A non-null text casts the candidate to AbstractButton, so text may only be
	 * passed when the type is a button type.
	 */
	static Component find(Container c, Class<?> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				return k;
			Component r = k instanceof Container ? find((Container) k, type, text) : null;
			if (r != null)
				return r;
		}
		return null;
	}

	@Test
	public void eventLogReadsShowsNarrowsAndSaves() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		File pdf = new File("events.pdf");
		Dialogs dialogs = new Dialogs();
		// Any dialog holding a file chooser gets events.pdf selected and approved on the Swing
		// thread; the handler returns true for the error list and for such dialogs.
		dialogs.handler = d -> {
			JFileChooser fc = (JFileChooser) find(d, JFileChooser.class, null);
			if (fc != null)
				Dialogs.edt(() -> { fc.setSelectedFile(pdf); fc.approveSelection(); });
			return d instanceof CErrorList || fc != null;
		};
		CMainClass.main(new String[0]);
		CMainFrame f = CMainClass.frame;
		assertFalse(f.jMenuError.isVisible());
		// Parameter 498 arriving with 32 is what makes the hidden Error menu visible in the next
		// assertion.
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 498, 32)));
		assertTrue(f.jMenuError.isVisible());
		Dialogs.edt(() -> f.jMenuError.doClick());
		CErrorList dlg = null;
		// Picks the showing CErrorList among all windows; if none is showing, dlg stays null and
		// the find calls below fail.
		for (Window w : Window.getWindows())
			if (w instanceof CErrorList && w.isShowing())
				dlg = (CErrorList) w;
		JTable table = (JTable) find(dlg, JTable.class, null);
		JScrollPane scroll = (JScrollPane) find(dlg, JScrollPane.class, null);
		CErrorGraph graph = (CErrorGraph) find(dlg, CErrorGraph.class, null);

		// newest first, each code followed by its time signal (delay 5, 2, 1, 10, 3, 5)
		int[] log = { 7, 0xf4, 33, 0xf1, 2, 0xf0, 9, 0xf9, 5, 0xf2, 1, 0xf4 };
		for (String button : new String[] { "Get 100 Entries", "Get All Entries" }) {
			AbstractButton b = (AbstractButton) find(dlg, AbstractButton.class, button);
			Dialogs.edt(() -> b.doClick());
			// The read request leaves parameter 107 at 63 for the 100-entry button and at 64 for
			// the all-entries button.
			assertEquals(button.contains("100") ? 63 : 64, CParameter.getParameterFromId(107).value);
			assertEquals("Read Data", ((JLabel) scroll.getViewport().getView()).getText());
			assertEquals(0, table.getRowCount());
			for (int v : log)
				Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, 140, v)));
			// Polls about 5 seconds, in 100 ms steps, for the table to replace the "Read Data"
			// label.
			for (int i = 0; i < 50 && scroll.getViewport().getView() != table; i++)
				Thread.sleep(100);
			assertEquals(table, scroll.getViewport().getView());
			String[] rows = { "" };
			// Each row becomes "i" or "-" (whether column 0 holds a value), then columns 1 to 3,
			// then " grey" when column 3 renders on a light grey background.
			Dialogs.edt(() -> {
				for (int r = 0; r < table.getRowCount(); r++)
					rows[0] += (table.getValueAt(r, 0) == null ? "-" : "i") + table.getValueAt(r, 1) + " " + table.getValueAt(r, 2)
							+ table.getValueAt(r, 3) + (table.prepareRenderer(table.getCellRenderer(r, 3), r, 3)
									.getBackground().equals(Color.lightGray) ? " grey" : "") + "|";
			});
			// Rows run oldest first, and the two resets are grey. Each time is the previous one
			// plus the row's own delay and restarts at a reset: 9 shows 3 + 10 = 0:13, and after
			// reset 2, code 7 shows 2 + 5 = 0:07.
			assertEquals("i1 0:00 Reset: power on grey|i5 0:03 Gyro calibrated|i9 0:13 Supply voltage low|"
					+ "i2 0:00 Reset: watchdog grey|-33 0:02 -- no description --|i7 0:07 Receiver signal lost|", rows[0]);
		}

		// absolute times 5, 8, 18, 19, 21, 26: rows 1..4 narrow the graph to 8..21
		assertEquals("5-26", graph.min + "-" + graph.max);
		// Rows 1 to 4 are codes 5, 9, 2 and 33, whose absolute times span 8 to 21.
		Dialogs.edt(() -> table.setRowSelectionInterval(1, 4));
		assertEquals("8-21", graph.min + "-" + graph.max);
		BufferedImage img = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
		Dialogs.edt(() -> graph.paint(img.getGraphics()));
		// graph.x(19) is the column of the watchdog reset at absolute time 19, and it is painted
		// red at height 20.
		assertEquals(Color.red.getRGB(), img.getRGB(graph.x(19), 20));

		AbstractButton save = (AbstractButton) find(dlg, AbstractButton.class, "Save Log");
		Dialogs.edt(() -> save.doClick());
		// The first PDF page puts a severity word before each code, except for code 33, which has
		// none.
		String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
		assertTrue(text, text.contains("Info 1 0:00 Reset: power on\n Good 5 0:03 Gyro calibrated\n Warning 9 0:13")
				&& text.contains("Critical 2 0:00 Reset: watchdog\n 33 0:02 -- no description --\n Critical 7 0:07"));
		assertTrue(dialogs.messages.isEmpty());

		// closed while it reads: its timer stops too, so the wait label is never swapped back
		CErrorList closed = dlg;
		AbstractButton get = (AbstractButton) find(dlg, AbstractButton.class, "Get 100 Entries");
		// The click and the dispose run in one Swing task, so the dialog is already gone before
		// any of the log could arrive.
		Dialogs.edt(() -> { get.doClick(); closed.dispose(); });
		Thread.sleep(1500);
		assertTrue(scroll.getViewport().getView() instanceof JLabel);
	}

	@Test
	public void timesRestartAtResetsAndTimeSignalsSetTheNewestDelay() throws Exception {
		CErrorList dlg = new CErrorList(null);
		CErrorList.CErrorListModel m = new CErrorList.CErrorListModel(dlg);
		for (int v : new int[] { 7, 0xf1, 14, 0xf0, 5, 0xf3, 0, 2, 0xf4, 9, 0xf2, 1, 0xf0 })
			m.add(v);
		// reload turns the added values into dlg.Errors in the order the expected string shows.
		m.reload();
		String s = "";
		// Printed as code:delay,time,absolute; for example, reset 2 has delay 5, so absolute goes
		// from 4 to 9 while time goes back to 0.
		for (Object o : dlg.Errors) {
			CErrorList.CErr e = (CErrorList.CErr) o;
			s += e.code + ":" + e.delay + "," + e.time + "," + e.time_absolute + " ";
		}
		// code 0 keeps its fixed delay of 10; 1, 2 and 14 restart the relative time
		assertEquals("1:1,0,1 9:3,3,4 2:5,0,9 0:10,10,19 5:4,14,23 14:1,0,24 7:2,2,26 ", s);
		dlg.dispose();
	}
}
