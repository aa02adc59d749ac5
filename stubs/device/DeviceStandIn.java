package device;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the flight controller, a device these machines lack; it is not part of the
 * program. On the device end of a socat pty pair (it opens the pty file itself) it speaks the
 * link protocol written at the top of galrefen.CSerialSubsystem: it keeps a register table,
 * answers 'R' and 'W' (printing each write), repeats its status registers (109, 499, 498,
 * 510-514 the serial number) once a second, streams 150 and 151 and reports the spectrum of
 * its 151 samples on 160-175 (these only while the program talks to it: a frame from it within
 * the last 3 s, as a device behind a closed port is not heard), sends its event log on 140 for
 * 107 = 63/64, asks once after each connect for the unlock (494, 495, then 496 = 1) and takes a
 * firmware upload, printing "record N ok" or "record N bad". stubs/device/run.sh starts it
 * behind socat.
 * <p/>
 * java -cp target/galrefen.jar device.DeviceStandIn [-serial 21,16,2,7,120] PTY [PTY ...]
 */
public class DeviceStandIn implements Runnable {
	public final Map<Integer, Integer> table = new ConcurrentHashMap<Integer, Integer>();
	public volatile boolean running = true;
	private final String path, name;
	private OutputStream out;
	private volatile long lastRx = -10000, lastRecord = -10000;
	private int records, count;
	private final double[] samples = new double[32];

	public DeviceStandIn(String path, int... serial) {
		this.path = path;
		name = new File(path).getName();
		table.put(109, 0x50);
		table.put(499, 3);
		table.put(498, 32);
		table.put(494, 7);
		table.put(495, 0x100);
		for (int i = 0; i < 5; i++)
			table.put(510 + i, serial[i]);
	}

	public static void main(String[] args) {
		int[] serial = {21, 16, 2, 7, 120};
		int i = 0;
		if (args.length > 1 && args[0].equals("-serial")) {
			String[] s = args[1].split(",");
			for (int k = 0; k < 5; k++)
				serial[k] = Integer.decode(s[k].trim());
			i = 2;
		}
		for (; i < args.length; i++)
			new Thread(new DeviceStandIn(args[i], serial)).start();
	}

	public void run() {
		try {
			final DataInputStream in = new DataInputStream(new FileInputStream(path));
			out = new FileOutputStream(path);
			Thread reader = new Thread() {
				public void run() {
					receive(in);
				}
			};
			reader.setDaemon(true);
			reader.start();
			long t0 = System.currentTimeMillis(), n150 = 0, n151 = 0, n1s = 0;
			while (running) {
				long t = System.currentTimeMillis() - t0;
				boolean heard = t0 + t - lastRx < 3000;
				if (t >= n150) {
					n150 += 100;
					if (heard)
						send('V', 150, (int) Math.round(1800 + 200 * Math.sin(2 * Math.PI * t / 10000.0)));
				}
				if (t >= n151) {
					n151 += 125;
					for (int k = 0; k < 8; k++, count++) {
						samples[count % 32] = Math.round(100 * Math.sin(2 * Math.PI * 8 * count / 64.0));
						if (heard)
							send('V', 151, (int) samples[count % 32]);
					}
				}
				if (t >= n1s) {
					n1s += 1000;
					for (int id : new int[] {109, 499, 498, 510, 511, 512, 513, 514})
						if (heard)
							send('V', id, table.get(id));
					// 32-point DFT of the last samples (their order in the ring shifts no magnitude)
					for (int b = 0; b < 16; b++) {
						double re = 0, im = 0;
						for (int j = 0; j < 32; j++) {
							re += samples[j] * Math.cos(2 * Math.PI * b * j / 32);
							im -= samples[j] * Math.sin(2 * Math.PI * b * j / 32);
						}
						if (heard)
							send('V', 160 + b, (int) Math.round(Math.hypot(re, im)));
					}
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			System.out.println(name + ": " + e);
		}
		running = false;
	}

	void receive(DataInputStream in) {
		try {
			while (running) {
				if (in.readUnsignedByte() != 0xA5)
					continue;
				int cmd = in.readUnsignedByte();
				int n = (cmd == 'U') ? in.readUnsignedByte() : 4;
				byte[] b = new byte[n];
				in.readFully(b);
				int sum = cmd + ((cmd == 'U') ? n : 0);
				for (byte x : b)
					sum += x & 0xff;
				boolean good = (sum & 0xff) == in.readUnsignedByte();
				long now = System.currentTimeMillis();
				if (good && now - lastRx > 3000) { // a connect
					records = 0;
					send('V', 494, table.get(494));
					send('V', 495, table.get(495));
					send('V', 496, 1);
				}
				if (good)
					lastRx = now;
				if (cmd == 'U')
					record(new String(b, "ISO-8859-1"), good);
				else if (good)
					command(cmd, ((b[0] & 0xff) << 8) | (b[1] & 0xff), (short) (((b[2] & 0xff) << 8) | (b[3] & 0xff)));
			}
		} catch (IOException e) {
			System.out.println(name + ": " + e);
		}
	}

	void command(int cmd, int id, int val) {
		if (cmd == 'R' && table.containsKey(id))
			send('V', id, table.get(id));
		if (cmd == 'W') {
			table.put(id, val);
			System.out.println(name + ": W " + id + " = " + val);
			send('A', id, val);
			if (id == 107 && (val == 63 || val == 64)) {
				// the event log: pairs of code and time signal 0xf0 + delay - 1, always the same
				Random r = new Random(140);
				int[] codes = {1, 5, 7, 2, 9, 33, 14};
				for (int i = 0; i < ((val == 63) ? 100 : 140); i++) {
					send('V', 140, codes[r.nextInt(codes.length)]);
					send('V', 140, 0xf0 + r.nextInt(15));
				}
			}
		}
	}

	void record(String rec, boolean good) {
		lastRecord = System.currentTimeMillis();
		if (rec.startsWith("S0"))
			records = 0;
		records++;
		try {
			int sum = 0;
			for (int i = 2; i < rec.length(); i += 2)
				sum += Integer.parseInt(rec.substring(i, i + 2), 16);
			good &= rec.charAt(0) == 'S' && rec.length() == 4 + 2 * Integer.parseInt(rec.substring(2, 4), 16) && (sum & 0xff) == 0xff;
		} catch (RuntimeException e) {
			good = false;
		}
		System.out.println(name + ": record " + records + (good ? " ok" : " bad"));
		send(good ? 'A' : 'N', records, 0);
	}

	synchronized void send(int cmd, int id, int val) {
		// while it takes an upload the device sends nothing but the answers
		if (!running || (cmd == 'V' && System.currentTimeMillis() - lastRecord < 3000))
			return;
		int[] f = {cmd, (id >> 8) & 0xff, id & 0xff, (val >> 8) & 0xff, val & 0xff};
		byte[] b = {(byte) 0xA5, 0, 0, 0, 0, 0, 0};
		for (int i = 0; i < 5; i++) {
			b[i + 1] = (byte) f[i];
			b[6] += f[i];
		}
		try {
			out.write(b);
		} catch (IOException e) {
			running = false;
		}
	}
}
