/*
 * Shows a list of discovered devices: on creation it starts the repeating search broadcast unless
 * in device mode, starts the receiver with itself as callback, and stops both when destroyed.
 */
package com.midelin.xiha.p2p;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.midelin.xiha.R;
import com.midelin.xiha.util.WifiManager;

public class UDPSearcher extends Activity implements IDeviceDiscoverCallback{
	
	ListView mDeviceList = null;
	DeviceAdapter adapter;
	UDPDeviceDiscover discover;
	private WifiManager mWifiManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mDeviceList = (ListView)findViewById(R.id.list);
		adapter = new DeviceAdapter(this);
		mDeviceList.setAdapter(adapter);
		
		mWifiManager = WifiManager.getWifiManager(this);
		String ip = mWifiManager.getIPAddress();
		
		if(UDPDeviceDiscover.isDevice==false){
			//设备端不需要发送UDP广播
			UDPBroadcaster.sendUDPBroadcast(ip,3456);
		}
		discover = new UDPDeviceDiscover(this);
		discover.setDeviceDiscoverCallback(this);
		discover.start();
		
	}

	@Override
	public void onNewDeviceMessage(final Server server) {
		// Called on the receiver thread, so the adapter change and redraw are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("", "TRACE new server:"+server.ip);
				adapter.add(server);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UDPBroadcaster.stopSendUDP();
		discover.stop();
	}

}
