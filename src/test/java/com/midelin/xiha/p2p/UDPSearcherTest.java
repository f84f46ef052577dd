/*
 * Checks the UDP device search on loopback. UDPSearcher must list ToyStandIn's reply once and
 * ignore a reply lacking sn and mac. UDPDeviceDiscover in device mode must wait without spinning
 * while port 3456 is taken, then answer a search request. Both tests share port 3456 and the
 * static UDPBroadcaster flag with WifiSetupTest, so each ends by stopping sender, discover loop
 * and toy, then waiting for the search threads to end.
 */
package com.midelin.xiha.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.midelin.xiha.LooperWait;
import com.midelin.xiha.R;
import com.midelin.xiha.net.WifiSetupTest;

import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ToyStandIn;

/** UDPSearcher lists each answering toy once. */
@RunWith(RobolectricTestRunner.class)
public class UDPSearcherTest {

	private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

	/** Hands port 3456 a datagram, as a toy's reply or a phone's search request would come. */
	private static void send(DatagramSocket s, String json) throws Exception {
		byte[] data = json.getBytes();
		s.send(new DatagramPacket(data, data.length, LOCAL, 3456));
	}

	private static boolean listenerEnded() {
		// The listener thread is recognised by its name BroadCaster_thread.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("BroadCaster_thread"));
	}

	private static long listenerCpuNanos() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("BroadCaster_thread"))
				.mapToLong(t -> ManagementFactory.getThreadMXBean().getThreadCpuTime(t.getId())).sum();
	}

	@Test
	public void listsTheAnsweringToyOnce() throws Exception {
		WifiSetupTest.joinWifi("HomeNet");
		ToyStandIn toy = ToyStandIn.start("SN6020");
		ActivityController<UDPSearcher> c = Robolectric.buildActivity(UDPSearcher.class).setup();
		try (DatagramSocket s = new DatagramSocket()) {
			ListView list = (ListView) c.get().findViewById(R.id.list);
			// a reply without sn or mac is no toy
			LooperWait.waitFor(() -> {
				// The reply without sn is resent each round so it arrives while the screen
				// listens; the wait needs three toy answers and a row.
				send(s, "{\"ip\":\"127.0.0.9\",\"port\":\"6666\"}");
				return toy.answered.get() >= 3 && list.getAdapter().getCount() > 0;
			});
			// Two more answers give the list the chance to add duplicates; it must still hold one
			// row.
			LooperWait.waitFor(() -> toy.answered.get() >= 5);
			assertEquals(1, list.getAdapter().getCount());
			TextView info = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.info);
			// The row shows the toy's loopback address and port 6666 with an empty mac.
			assertEquals("ip:127.0.0.1,port:6666,mac:", info.getText().toString());

			// leaving the screen ends the search and lets port 3456 go
			c.pause().stop().destroy();
			LooperWait.waitFor(UDPSearcherTest::listenerEnded);
			// isSendUDP is the static sender flag; destroy must leave it false.
			assertFalse(UDPBroadcaster.isSendUDP);
		} finally {
			// Runs even on failure: flag off, discover stopped, toy stopped, then drain waits for
			// every search thread.
			UDPBroadcaster.stopSendUDP();
			c.get().discover.stop();
			toy.stop();
			WifiSetupTest.drain();
		}
	}

	@Test
	public void toyAnswersA10NetSearchOnceThePortIsFree() throws Exception {
		WifiSetupTest.joinWifi("HomeNet");
		// isDevice makes this discover answer searches as a toy; it is static, so finally sets it
		// back.
		UDPDeviceDiscover.isDevice = true;
		UDPDeviceDiscover toy = new UDPDeviceDiscover(RuntimeEnvironment.getApplication());
		try (DatagramSocket phone = new DatagramSocket(0, LOCAL)) {
			// port 3456 held without address reuse: the listener waits between tries instead of spinning
			DatagramSocket holder = new DatagramSocket(3456);
			toy.start();
			Thread.sleep(300);
			// CPU used over the next second while the port is held must stay below 200 ms
			// (200000000 ns).
			long cpu = listenerCpuNanos();
			Thread.sleep(1000);
			holder.close();
			assertTrue("cpu ms " + (listenerCpuNanos() - cpu) / 1000000, listenerCpuNanos() - cpu < 200000000L);

			// A 100 ms timeout lets each wait round resend the request when no reply has come.
			phone.setSoTimeout(100);
			String request = "{\"action\":\"xiha_search\",\"ip\":\"10.0.0.5\",\"port\":\"" + phone.getLocalPort() + "\"}";
			byte[] buf = new byte[1024];
			DatagramPacket reply = new DatagramPacket(buf, buf.length);
			LooperWait.waitFor(() -> {
				send(phone, request);
				try {
					phone.receive(reply);
					return true;
				} catch (SocketTimeoutException e) {
					return false;
				}
			});
			// The reply's sn field carries SN.
			assertTrue(new String(buf, 0, reply.getLength()).contains("\"sn\":\"SN\""));
		} finally {
			UDPDeviceDiscover.isDevice = false;
			toy.stop();
			LooperWait.waitFor(UDPSearcherTest::listenerEnded);
		}
	}
}
