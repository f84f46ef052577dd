/*
 * Receives each server parsed from a search reply, on the receiving thread.
 */
package com.midelin.xiha.p2p;

public interface IDeviceDiscoverCallback {
	public void onNewDeviceMessage(Server server);
}
