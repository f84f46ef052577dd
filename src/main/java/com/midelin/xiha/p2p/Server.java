/*
 * Holds one discovered device's ip, port, serial and MAC as strings.
 */
package com.midelin.xiha.p2p;

public class Server {
	public String ip;//设备ip
	public String port;//应用报文传输端口
	public String sn;//设备sn
	public String mac;//设备mac地址

	public Server(String ip,String port,String sn,String mac) {
		super();
		this.ip = ip;
		this.port = port;
		this.sn = sn;
		this.mac = mac;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Server))
			return false;
		Server s = (Server) o;
		// Equality rests on ip alone, so replies from one address match whatever their port, sn or
		// mac.
		return this.ip.equals(s.ip);
	}

}
