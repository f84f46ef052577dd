/*
 * Checks that AudioScoHelper.startSco returns true and turns Bluetooth SCO on only when the
 * AudioManager reports SCO available off call, leaves it off otherwise, and that stopSco then
 * returns true.
 */
package com.seltazo.sdk.bmtools.bluetooth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioScoHelperTest {

	@Test
	public void scoStartsOnlyWhereAvailableOffCall() {
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

		shadowOf(am).setIsBluetoothScoAvailableOffCall(false);
		assertFalse(AudioScoHelper.startSco(am));
		assertFalse(am.isBluetoothScoOn());

		shadowOf(am).setIsBluetoothScoAvailableOffCall(true);
		assertTrue(AudioScoHelper.startSco(am));
		assertTrue(am.isBluetoothScoOn());
		assertTrue(AudioScoHelper.stopSco(am));
	}
}
