package com.midelin.xiha.p2p;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class UDPBroadcaster {

	private static int testCount = 0;
	
	public static boolean isSendUDP = true;//需要判断是否还需要发送UDP
	public static void sendUDPBroadcast(final String ip,final int port){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Setting the flag here overrides a stopSendUDP made before this thread ran, so
				// the loop starts anyway.
				isSendUDP = true;
				while(isSendUDP){
			    	MulticastSocket ms = null;
			    	try {
			    	 	
			    		// Each pass opens a socket on local port 3456, sends once to port 6666,
			    		// then closes it and sleeps one second, so a stop takes effect within
			    		// about a second.
			    		ms = new MulticastSocket(3456);
			    		ms.setTimeToLive(4);
				        
				        JSONObject jsonObject = new JSONObject();
				        try {
							jsonObject.put("action", "xiha_search"); 
							jsonObject.put("ip", ip);
							// The port goes as text; a device reads it back and sends its reply
							// there.
							jsonObject.put("port", String.valueOf(port));
							Log.e("UDPBroadcaster", "TRACE send UDP broadcast "+"appIp:"+ip+",port:"+port);
						} catch (JSONException e) {
							e.printStackTrace();
						}
		
			
		            	byte []data = jsonObject.toString().getBytes();
		            	 InetAddress address = InetAddress.getByName(System.getProperty("xiha.broadcast", "255.255.255.255"));
		            	 DatagramPacket dataPacket = new DatagramPacket(data,data.length,address,6666);
		            	 ms.send(dataPacket);
		             } catch (Exception e) {
		                  e.printStackTrace();
		            
		             } finally {
		            	 if (ms != null) {
		            		 ms.close();
		            	 }
		             }
			    	try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	
	/**
	 * Only sets the flag; a loop whose thread has already ended does not resume, so a new
	 * sendUDPBroadcast call is needed.
	 */
	public static void startSendUDP(){
		isSendUDP = true;
	}
	public static void stopSendUDP(){
		isSendUDP = false;
	}
	
	public static String getIp()
	{
		String netip = null;
		String localip = null;
		try {
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
			boolean finded = false;
			while(netInterfaces.hasMoreElements() && !finded){
				NetworkInterface ni = netInterfaces.nextElement();
				Enumeration<InetAddress> address = ni.getInetAddresses();
				while(address.hasMoreElements()){
					InetAddress ip = address.nextElement();
					// A colon in the text form marks IPv6, which both branches skip.
					if(!ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":")==-1){
						netip = ip.getHostAddress();
						finded = true;
						break;
					}else if(ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":")==-1){
						localip = ip.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		if(netip!=null && !"".equals(netip)){
			return netip;
		}else{
			return localip;
		}
	}
	
    public static void sendSearchReply(final String ip,final int port,final String sn,final String mac){

    	new Thread(new Runnable() {
			
			@Override
			public void run() {
		    	MulticastSocket ms = null;
		    	try {
		    	 	
		    		ms = new MulticastSocket();
		    		ms.setTimeToLive(4);
		    		
			        JSONObject jsonObject = new JSONObject();
			        try {
						jsonObject.put("ip", ip);
						jsonObject.put("port", String.valueOf(port));
						jsonObject.put("sn", sn);
						jsonObject.put("mac", mac);
						Log.d("", "TRACE UDP broadcast "+"appIp:"+ip+",port:"+port+",sn:"+sn+",mac:"+mac);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
		
	            	byte []data = jsonObject.toString().getBytes();
	            	 InetAddress address = InetAddress.getByName(System.getProperty("xiha.broadcast", "255.255.255.255"));
	            	 // Sent once only, to the port the request named.
	            	 DatagramPacket dataPacket = new DatagramPacket(data,data.length,address,port);
	            	 ms.send(dataPacket);
	             } catch (Exception e) {
	                  e.printStackTrace();
	            
	             } finally {
	            	 if (ms != null) {
	            		 ms.close();
	            	 }
	             }
				
			}
		}).start();
    }
	

	public void sendUDPMessage(String ip, int port, String message) {
		// 发送报文步骤：
		// 1)创建DatagramSocket
		// 2)创建DatagramPacket,指定数据，并封装成报文
		// 3)调用DatagramSocket的send方法将报文发送出去
		InetAddress serverAddr = null;
		DatagramSocket ds = null;
		try {
			serverAddr = InetAddress.getByName(ip);
			ds = new DatagramSocket();
			byte[] buf = message.getBytes();
			DatagramPacket dp = new DatagramPacket(buf, buf.length, serverAddr,
					port);
			ds.send(dp);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ds != null) {
				ds.close();
			}
		}
	}
}
