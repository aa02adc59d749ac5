package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Parameter > Save and Load through the file chooser and the type dialog; the version rules
 * of load_file and its two conversions.
 */
public class CParameterFileTest {

	static Dialogs dialogs;
	static CMainFrame f;

	@BeforeClass
	public static void start() {
		dialogs = new Dialogs();
		CMainClass.main(new String[0]);
		f = CMainClass.frame;
	}

	static Component find(Container c, Class<?> cls, String text) {
		for (Component k : c.getComponents()) {
			if (cls.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
				return k;
			Component r = (k instanceof Container) ? find((Container) k, cls, text) : null;
			if (r != null)
				return r;
		}
		return null;
	}

	static void click(Container d, String text) {
		AbstractButton b = (AbstractButton) find(d, AbstractButton.class, text);
		if (b != null)
			b.doClick();
	}

	/** Runs action once for each dialog, on the Swing thread, then closes the dialog. */
	static Dialogs.Handler once(Consumer<JDialog> action) {
		Set<JDialog> seen = new HashSet<JDialog>();
		return d -> {
			if (seen.add(d))
				SwingUtilities.invokeLater(() -> {
					try {
						action.accept(d);
					} finally {
						d.dispose();
					}
				});
			return true;
		};
	}

	/** Answers a file chooser with file, any other dialog by clicking the buttons named. */
	static Dialogs.Handler answer(File file, String... clicks) {
		return once(d -> {
			JFileChooser c = (JFileChooser) find(d, JFileChooser.class, null);
			if (c != null) {
				c.setSelectedFile(file);
				c.approveSelection();
			} else
				for (String s : clicks)
					click(d, s);
		});
	}

	static void set(int id, int v) throws Exception {
		Dialogs.edt(() -> CParameter.adjustParameter(new CAdjustment(0, id, v)));
	}

	static int value(int id) {
		return CParameter.getParameterFromId(id).value;
	}

	static void load(String name, String values) throws Exception {
		File file = new File(name).getAbsoluteFile();
		Files.write(file.toPath(), ("<REGISTER>" + values + "</REGISTER>").getBytes());
		Dialogs.edt(() -> f.load_file(file.getPath()));
	}

	@Test
	public void saveWritesTheReadOnSaveParametersAndLoadSetsOnlyTheChosenTypes() throws Exception {
		set(1, 77);
		set(3, 33);
		File bank = new File("bank.vbr").getAbsoluteFile();
		bank.delete();
		dialogs.handler = answer(new File("bank").getAbsoluteFile());
		Dialogs.edt(() -> f.MenuItemParSpeich_actionPerformed(null));
		String xml = new String(Files.readAllBytes(bank.toPath()));
		assertTrue(xml.contains("Register=\"1\" Value=\"77\"") && xml.contains("Register=\"109\" Value=\"80\""));
		assertFalse(xml.contains("Register=\"150\""));

		// asked before it overwrites: No keeps the file
		set(1, 78);
		dialogs.handler = answer(bank, "No");
		Dialogs.edt(() -> f.MenuItemParSpeich_actionPerformed(null));
		assertTrue(dialogs.messages.lastElement().contains("already exists"));
		assertTrue(new String(Files.readAllBytes(bank.toPath())).contains("Value=\"77\""));
		// the question closed without an answer keeps it too
		dialogs.handler = answer(bank);
		Dialogs.edt(() -> f.MenuItemParSpeich_actionPerformed(null));
		assertTrue(new String(Files.readAllBytes(bank.toPath())).contains("Value=\"77\""));

		// the type dialog cancelled: nothing changes; Setup unticked: only the Gyro type loads
		set(1, 5);
		set(3, 6);
		dialogs.handler = answer(bank, "Cancel");
		Dialogs.edt(() -> f.MenuItemParLaden_actionPerformed(null));
		assertEquals(5, value(1));
		dialogs.handler = answer(bank, "Setup", "OK");
		Dialogs.edt(() -> f.MenuItemParLaden_actionPerformed(null));
		assertEquals(77, value(1));
		assertEquals(6, value(3));
	}

	@Test
	public void versionRulesRefuseConvertAndReport() throws Exception {
		CParameterType.getType(2).setToLoad(true);
		dialogs.handler = answer(null, "OK");
		dialogs.messages.clear();
		set(1, 1);
		load("v81.vbr", "<VALUE Register=\"109\" Value=\"81\"/><VALUE Register=\"1\" Value=\"9\"/>");
		load("none.vbr", "<VALUE Register=\"1\" Value=\"9\"/>");
		assertEquals(1, value(1));
		assertEquals(2, dialogs.messages.size());
		assertTrue(dialogs.messages.get(1).endsWith("cannot be loaded!\nWrong Version!"));

		// 4.0 under 5.0: a warning; the gain halved, 5 and 6 become 3 and 4
		load("v40.vbr", "<VALUE Register=\"109\" Value=\"64\"/><VALUE Register=\"1\" Value=\"151\"/>"
				+ "<VALUE Register=\"5\" Value=\"11\"/><VALUE Register=\"6\" Value=\"90\"/>");
		assertTrue(dialogs.messages.get(2).contains("Version 4.0"));
		assertEquals(76, value(1));
		assertEquals(11, value(3));
		assertEquals(90, value(4));

		// same version: an unsigned 16-bit word becomes its signed value
		load("v50.vbr", "<VALUE Register=\"109\" Value=\"80\"/><VALUE Register=\"40\" Value=\"65436\"/>");
		assertEquals(-100, value(40));

		// 82 under 83 is taken as it is
		f.sConfigVersion = "5.3";
		load("v82.vbr", "<VALUE Register=\"109\" Value=\"82\"/><VALUE Register=\"1\" Value=\"42\"/>");
		assertEquals(42, value(1));
		assertEquals(3, dialogs.messages.size());

		load("bad.vbr", "<VALUE Register=");
		assertTrue(dialogs.messages.lastElement().endsWith("bad.vbr cannot be loaded!"));
	}
}
