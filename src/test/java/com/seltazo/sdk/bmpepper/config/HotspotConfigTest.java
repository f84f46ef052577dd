/*
 * Runs the SDK's sound-based Wi-Fi config two ways. Through BMIoTClient the licence check refuses
 * with "4001 not auth". HotspotConfig driven directly plays the config, and ShadowAudioTrack hands
 * each written PCM buffer to ToyStandIn.hear, which decodes the ServerInfo. The toy then reports
 * back, ending the config with a true result, and stopConfig must free the report port. The audio
 * listener is registered on ShadowAudioTrack statically, so tearDown removes it and stops the toy.
 */
package com.seltazo.sdk.bmpepper.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicReference;

import com.midelin.xiha.LooperWait;
import com.midelin.xiha.net.WifiSetupTest;
import com.seltazo.sdk.bmiotclient.BMIoTClient;
import com.seltazo.sdk.bmpepper.BMPepperInfo;
import com.seltazo.sdk.bmpepper.connection.ConnectionProto;
import com.seltazo.sdk.bmtools.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import standin.ToyStandIn;

/** The Pepper sound config, tried behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class HotspotConfigTest {

	private ToyStandIn toy;
	private ShadowAudioTrack.OnAudioDataWrittenListener ear;

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(ear);
		toy.stop();
	}

	@Test
	public void soundConfigReachesTheToyAndItsReportEndsIt() throws Exception {
		WifiSetupTest.joinWifi("HomeNet");
		toy = ToyStandIn.start("SN6010");

		// the licence check stays in force: without a licence the SDK refuses to start
		AtomicReference<String> refused = new AtomicReference<>();
		BMIoTClient.getBMPepperConfig().startConfig(BMPepperInfo.from("HomeNet", "secret"), 0,
				(code, msg) -> refused.set(code + " " + msg));
		// The refusal comes through the callback on another thread, so it is polled.
		LooperWait.waitFor(() -> refused.get() != null);
		assertEquals("4001 not auth", refused.get());

		// behind it: the toy hears the config the speaker plays and reports back
		AtomicReference<ConnectionProto.ServerInfo> heard = new AtomicReference<>();
		// Runs for each buffer the SDK writes; the last decoded ServerInfo is kept, and a decode
		// failure becomes an AssertionError.
		ear = (track, pcm, format) -> {
			try {
				heard.set(toy.hear(pcm));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		};
		ShadowAudioTrack.addAudioDataListener(ear);
		AtomicReference<Boolean> result = new AtomicReference<>();
		HotspotConfig config = new HotspotConfig(RuntimeEnvironment.getApplication(), result::set);
		BMPepperInfo info = BMPepperInfo.from("HomeNet", "secret");
		// Multicast off, so the config reaches the toy only through the audio path checked below.
		info.disableMulticast();
		config.startConfig(info);

		// Read without waiting, so the sound has already been written by the time startConfig
		// returns.
		ConnectionProto.ServerInfo sent = heard.get();
		assertNotNull(sent);
		assertEquals("HomeNet", sent.getSsid());
		assertEquals("secret", sent.getPassword());
		// The host is the phone's address set by joinWifi.
		assertEquals("127.0.0.1", sent.getHost());
		assertEquals(Util.getTimeZoneOffsetV(), sent.getTimezone());
		assertEquals("HomeNet", toy.ssid);
		LooperWait.waitFor(() -> Boolean.TRUE.equals(result.get()));

		// stopConfig closes the report port
		config.stopConfig();
		LooperWait.waitFor(() -> {
			// Binding the reported port succeeds only after the config closes its socket; a failed
			// bind returns false and the wait retries.
			try (DatagramSocket free = new DatagramSocket(sent.getPort())) {
				return true;
			} catch (SocketException e) {
				return false;
			}
		});
	}
}
