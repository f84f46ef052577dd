/*
 * Listens on UDP port 3456 on a background thread, in one of two roles set by the static isDevice
 * flag. A device answers each xiha_search request by broadcasting its own IP to the port the
 * request names; the app turns each reply into a Server and hands it to the callback on this
 * thread. A new socket serves each packet, and stop() ends the loop by clearing mRunning and
 * closing the socket published in mSocket.
 */
package com.midelin.xiha.p2p;

import android.content.Context;
import android.util.Log;

import com.midelin.xiha.util.WifiManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class UDPDeviceDiscover implements Runnable{
	private static final String TAG = "UDPDeviceDiscover";
	private Context mContext;
	private WifiManager mWifiManager;
	/**
	 * Both are volatile because stop() uses them from another thread while run() loops.
	 */
	private volatile boolean mRunning = false;
	private volatile DatagramSocket mSocket;
	private int mPort = 6666;
	private IDeviceDiscoverCallback mCallback;
	public static boolean isDevice = false;
	
	private String myIp ;
	public UDPDeviceDiscover(Context ctx){
		mContext = ctx;
		mWifiManager = WifiManager.getWifiManager(ctx);
		// Read once here; every search reply carries this address.
		myIp = mWifiManager.getIPAddress();
	}
	
	public boolean isRunning(){
		return mRunning;
	}
	
	public void start(){
		if(!mRunning){
			new Thread(this,"BroadCaster_thread").start();
		}
	}
	
	public void setDeviceDiscoverCallback(IDeviceDiscoverCallback callback){
		mCallback = callback;
	}
	
	@Override
	public void run() {
		mRunning = true;
		
		//get a multicast lock to receive multicast udp datagram.
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiManager.MulticastLock multicastLock =
		        wifi.createMulticastLock("udpcast");
		//released once the receive loop ends.
		multicastLock.acquire();
		
		// stop() closes the socket, which ends a blocking receive at once.
		while(mRunning){
			DatagramSocket receiverSocket = null;
			try {
				// Created unbound so address reuse can be set before binding, as it has no effect
				// after bind.
				receiverSocket = new DatagramSocket(null);
				// Published before the check, so a stop() racing this step either closes this
				// socket or is seen here.
				mSocket = receiverSocket;
				if(!mRunning){
					receiverSocket.close();
					break;
				}
				receiverSocket.setReuseAddress(true);
				receiverSocket.setBroadcast(true);
				
				if(isDevice){
					
				}
				
				receiverSocket.bind(new InetSocketAddress(3456));
				//设置接收数据包缓冲器大小
		        byte[] recvBuf = new byte[1024];
		        int length = recvBuf.length;
		        DatagramPacket recvDP = new DatagramPacket(recvBuf,length);
		        try {
		        	//receive操作会将接收的数据包的内容存储到缓冲器，直到收到报文为止。
					receiverSocket.receive(recvDP);
					if(isDevice){
						int actLength = recvDP.getLength();
		                String[] info = parseByDevice(new String(recvBuf,0,actLength));
		                if(info!=null && info.length>0){
		                	if(info[0]!=null){
		                		if(info[0].equals("xiha_search")){
		                			int replyPort = parsePort(info[2]);
		                			if(replyPort != -1){
		                				// The sn and mac sent are the literal strings SN and MAC.
		                				UDPBroadcaster.sendSearchReply(myIp, replyPort, "SN", "MAC");
		                			}
		                		}
		                	}
		                }
					}else{
		                if(mCallback != null){
		                	//取出缓冲器中的数据
		                	int actLength = recvDP.getLength();
		                	String[] info = parseByApp(new String(recvBuf,0,actLength));
		                	if(info!=null && info.length>0)
		                		mCallback.onNewDeviceMessage(new Server(info[0],info[1],info[2],info[3]));
		                }
					}

				} catch (IOException e) {
					// A receive cut short by stop() closing the socket lands here, as
					// SocketException is an IOException; the loop then sees mRunning false and
					// exits.
					e.printStackTrace();
				}
		        
		        receiverSocket.close();
			} catch (SocketException e) {
				e.printStackTrace();
				// e.g. port 3456 held by a socket without address reuse: wait before the next try
				if(receiverSocket != null){
					receiverSocket.close();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
		
		//don't forget to release it.
		multicastLock.release();
	}
	
	public void stop(){
		mRunning = false;
		DatagramSocket socket = mSocket;
		if(socket != null){
			socket.close();
		}
	}
	
	/**
	 * Gives -1 for null, non-numeric text or a value outside 1 to 65535; "70000" and "abc" both
	 * give -1.
	 */
	private static int parsePort(String value){
		if(value == null){
			return -1;
		}
		try {
			int port = Integer.parseInt(value);
			return (port > 0 && port <= 65535) ? port : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * Returns ip, port, sn and mac in that order, or null on bad JSON.
	 */
	public String[] parseByApp (String msg){
		Log.e("UDPDeviceDiscover", "TRACE parse msg:"+msg);
		String[] info = new String[4];
		if(msg == null){
			return null;
		}else{
    		try {
				JSONObject jsonObject = new JSONObject(msg);	
				if(jsonObject.has("action")){
					return null;
				}else{
					String ip = jsonObject.getString("ip");
					if(ip!=null && !ip.equals("0.0.0.0")){
						String port = jsonObject.getString("port");
						String sn = jsonObject.getString("sn");
						String mac = jsonObject.getString("mac");
						info[0] = ip;
						info[1] = port;
						info[2] = sn;
						info[3] = mac;
						Log.e("UDPDeviceDiscover", "TRACE UDP parse Ip:"+ip+",port:"+port+",sn:"+sn+",mac:"+mac);
					}else{
						return null;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return info;
		}
	}
	
	
	/**
	 * Returns action, ip and port in the first three of five slots, or null without an action
	 * field; on a JSON error it returns all slots null, which the caller's info[0] check rejects.
	 */
	public String[] parseByDevice (String msg){
		Log.e("UDPDeviceDiscover", "TRACE parse msg:"+msg);
		// A request carrying the unset address "0.0.0.0" is rejected before it is parsed.
		if(msg == null || msg.contains("\"0.0.0.0\"")){
			return null;
		}else{
			String[] info = new String[5];
    		try {
				JSONObject jsonObject = new JSONObject(msg);	
				if(!jsonObject.has("action")){
					return null;
				}else{
					String action = jsonObject.getString("action");
					String ip = jsonObject.getString("ip");

					String port = jsonObject.getString("port");
	
					info[0] = action;
					info[1] = ip;
					info[2] = port;
					Log.d("UDPDeviceDiscover", "TRACE UDP parse action:"+action+",ip:"+ip+",port:"+port);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return info;
		}
	}
	
}
