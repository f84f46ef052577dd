package com.midelin.xiha.p2p;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.midelin.xiha.LooperWait;
import com.midelin.xiha.R;
import com.midelin.xiha.net.WifiSetupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ToyStandIn;

/** Issue 6, job 5: UDPSearcher lists each answering toy once. */
@RunWith(RobolectricTestRunner.class)
public class UDPSearcherTest {

	@Test
	public void listsTheAnsweringToyOnce() throws Exception {
		WifiSetupTest.joinWifi("HomeNet");
		ToyStandIn toy = ToyStandIn.start("SN6020");
		ActivityController<UDPSearcher> c = Robolectric.buildActivity(UDPSearcher.class).setup();
		try {
			ListView list = (ListView) c.get().findViewById(R.id.list);
			LooperWait.waitFor(() -> toy.answered.get() >= 3 && list.getAdapter().getCount() > 0);
			LooperWait.waitFor(() -> toy.answered.get() >= 5);
			assertEquals(1, list.getAdapter().getCount());
			TextView info = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.info);
			assertEquals("ip:127.0.0.1,port:6666,mac:", info.getText().toString());
		} finally {
			UDPBroadcaster.stopSendUDP();
			c.get().discover.stop();
			toy.stop();
			WifiSetupTest.drain();
		}
	}
}
