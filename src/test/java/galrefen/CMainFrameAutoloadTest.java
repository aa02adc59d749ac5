package galrefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import device.DeviceStandIn;
import nativeserial.PortSelectDialog;

/**
 * A .vbr path at the start is applied, named in the title and written to the device once the
 * link is up; a 4.0 file starts with config_40.xml.
 */
public class CMainFrameAutoloadTest {

	@Test
	public void startFileIsAppliedAndA40FileSwitchesTheConfig() throws Exception {
		Dialogs dialogs = new Dialogs();
		// the device stand-in on the port chosen before, holding another gain
		String port = CSerialSubsystemTest.pair("ttyS");
		Runtime.getRuntime().addShutdownHook(new Thread(CSerialSubsystemTest::stop));
		System.setProperty("gnu.io.rxtx.SerialPorts", port);
		Files.write(new File(PortSelectDialog.PORT_FILE).toPath(), port.getBytes());
		DeviceStandIn device = CSerialSubsystemTest.device(port, 21, 16, 2, 7, 120);
		device.table.put(1, 70);
		CMainClass.main(new String[] {"presets/Trainer.vbr"});
		assertTrue(CMainClass.frame.getTitle().endsWith("[ presets/Trainer.vbr ]"));
		assertEquals(40, CParameter.getParameterFromId(1).value);
		assertEquals(-60, CParameter.getParameterFromId(40).value);
		assertEquals("config.xml", CMainClass.config_path);
		CSerialSubsystemTest.waitFor(() -> CSerialSubsystemTest.has(device, 1, 40) && CSerialSubsystemTest.has(device, 40, -60)
				&& CMainClass.frame.LabelAktiv.getText().trim().equals("ready"));
		assertEquals(40, CParameter.getParameterFromId(1).value);

		Files.write(new File("old.vbr").toPath(), "<REGISTER><VALUE Register=\"109\" Value=\"64\"/><VALUE Register=\"5\" Value=\"7\"/></REGISTER>".getBytes());
		CMainClass.autoload_path = "old.vbr";
		CMainFrame f = new CMainFrame();
		assertEquals("config_40.xml", CMainClass.config_path);
		assertEquals("4.0", f.sConfigVersion);
		assertEquals("Gyro 4.0", f.TabbedPaneMain.getTitleAt(1));
		assertEquals(7, CParameter.getParameterFromId(5).value);
		assertTrue(dialogs.messages.isEmpty());
	}
}
