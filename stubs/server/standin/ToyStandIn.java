/*
 * Stand-in for the toy (a device, so only a plain stand-in). It answers the app's LAN search
 * (UDP 6666, {"action":"xiha_search","ip","port"}) with {"ip","port","sn","mac"} sent to the
 * searcher's ip (or the datagram's source) and port, carrying the serial number it was started
 * with. It "hears" the Pepper sound config (the frame the libaudiowave stand-in plays:
 * [cmd][len hi][len lo][ServerInfo bytes]), joins that Wi-Fi (keeps ssid/password) and reports by
 * one UDP datagram to the phone's host:port from the config. (What Elian sends is kept by the
 * ElianNative stand-in.)
 * By hand: java -cp <test-classes:classes:fastjson.jar:protobuf-java.jar> standin.ToyStandIn <sn>
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.seltazo.sdk.bmpepper.connection.ConnectionProto;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class ToyStandIn implements Runnable {
	public static final int SEARCH_PORT = 6666;

	public final String sn;
	public volatile String ssid;
	public volatile String password;
	/** Search replies sent. */
	public final AtomicInteger answered = new AtomicInteger();
	private final DatagramSocket socket;

	private ToyStandIn(String sn) throws Exception {
		this.sn = sn;
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.setBroadcast(true);
		socket.bind(new InetSocketAddress(SEARCH_PORT));
	}

	/** Starts a toy with serial number sn answering searches on UDP 6666. */
	public static ToyStandIn start(String sn) throws Exception {
		ToyStandIn toy = new ToyStandIn(sn);
		Thread t = new Thread(toy, "toy-stand-in");
		t.setDaemon(true);
		t.start();
		return toy;
	}

	public void stop() {
		socket.close();
	}

	@Override
	public void run() {
		byte[] buf = new byte[1024];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				JSONObject req = JSON.parseObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
				if (!"xiha_search".equals(req.getString("action"))) {
					continue;
				}
				String ip = req.getString("ip");
				InetAddress to = ip == null || ip.equals("0.0.0.0") ? p.getAddress() : InetAddress.getByName(ip);
				answer(to, Integer.parseInt(req.getString("port")));
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void answer(InetAddress to, int port) throws Exception {
		try (DatagramSocket out = new DatagramSocket()) {
			out.connect(to, port);
			InetAddress self = out.getLocalAddress();
			NetworkInterface nif = NetworkInterface.getByInetAddress(self);
			byte[] hw = nif == null ? null : nif.getHardwareAddress();
			StringBuilder mac = new StringBuilder();
			for (int i = 0; hw != null && i < hw.length; i++) {
				mac.append(i == 0 ? "" : ":").append(String.format("%02x", hw[i]));
			}
			JSONObject reply = new JSONObject(true);
			reply.put("ip", self.getHostAddress());
			reply.put("port", String.valueOf(SEARCH_PORT));
			reply.put("sn", sn);
			reply.put("mac", mac.toString());
			byte[] data = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
			out.send(new DatagramPacket(data, data.length));
			answered.incrementAndGet();
		}
	}

	/**
	 * Hears one sound frame; a Wi-Fi config (cmd 1) makes the toy join that network and report to
	 * the phone. Returns the config heard, or null for any other frame.
	 */
	public ConnectionProto.ServerInfo hear(byte[] pcm) throws Exception {
		if (pcm.length < 3 || pcm[0] != 1) {
			return null;
		}
		int len = ((pcm[1] & 0xFF) << 8) | (pcm[2] & 0xFF);
		ConnectionProto.ServerInfo info = ConnectionProto.ServerInfo.parseFrom(Arrays.copyOfRange(pcm, 3, 3 + len));
		ssid = info.getSsid();
		password = info.getPassword();
		try (DatagramSocket out = new DatagramSocket()) {
			byte[] data = sn.getBytes(StandardCharsets.UTF_8);
			out.send(new DatagramPacket(data, data.length, InetAddress.getByName(info.getHost()), info.getPort()));
		}
		return info;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: standin.ToyStandIn <sn>");
			System.exit(2);
		}
		ToyStandIn toy = start(args[0]);
		System.out.println("[toy stand-in] sn " + toy.sn + " answering searches on UDP " + SEARCH_PORT);
		Thread.currentThread().join();
	}
}
