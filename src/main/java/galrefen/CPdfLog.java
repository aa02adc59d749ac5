/*
 * Writes a PDF of CErrorList.CErr events to the given file: a title with the current date and
 * time, then a four-column table of type, code, time and description. Types and descriptions are
 * looked up in errors.xml in the working directory through CErrorGraph. Rows whose description
 * starts with "Reset" are shaded light gray. Any exception shows a message dialog and is not
 * thrown on.
 */
package galrefen;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import net.n3.nanoxml.IXMLElement;

/**
 * Schreibt die Ereignisliste als PDF-Tabelle: Typ, Code, Zeit und Beschreibung aus errors.xml
 * im aktuellen Verzeichnis, Resets grau wie in CErrorList.
 */
public class CPdfLog {
	public CPdfLog(Vector events, File file) {
		Document doc = new Document();
		try {
			IXMLElement desc = CXMLHelper.loadXML(new File("errors.xml"));
			PdfWriter.getInstance(doc, new FileOutputStream(file));
			doc.open();
			doc.add(new Paragraph("Event Log  " + DateFormat.getDateTimeInstance().format(new Date()),
					new Font(Font.HELVETICA, 14, Font.BOLD)));
			// The widths are relative: 2+1+1+6 = 10, so the description column takes 60% of the
			// table and each of the others 10% or 20%.
			PdfPTable table = new PdfPTable(new float[] { 2, 1, 1, 6 });
			table.setWidthPercentage(100);
			table.setSpacingBefore(10);
			// The first row is the header, which iText repeats at the top of every page the table
			// spans.
			table.setHeaderRows(1);
			Font font = new Font(Font.HELVETICA, 10);
			String[] head = { "Type", "Error", "Time", "Descr." };
			for (int i = 0; i < head.length; i++)
				table.addCell(new Phrase(head[i], new Font(Font.HELVETICA, 10, Font.BOLD)));
			for (int i = 0; i < events.size(); i++) {
				CErrorList.CErr e = (CErrorList.CErr) events.get(i);
				IXMLElement x = CErrorGraph.entry(desc, e.code);
				String text = CErrorGraph.text(x);
				// A code with no entry in errors.xml (x null) leaves the type cell empty.
				String[] row = { x == null ? "" : x.getAttribute("Type", ""), "" + e.code, CErrorGraph.time(e.time), text };
				for (int j = 0; j < row.length; j++) {
					PdfPCell c = new PdfPCell(new Phrase(row[j], font));
					// The test is made for each cell, so all four cells of a reset row get the
					// same background.
					if (text.startsWith("Reset"))
						c.setBackgroundColor(Color.lightGray);
					table.addCell(c);
				}
			}
			doc.add(table);
			doc.close();
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(null, "Log not saved: " + ex.getMessage());
		}
	}
}
