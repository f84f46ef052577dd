/*
 * Receives UDP datagrams on a local port and hands each non-empty payload to a DataCallback, as a
 * Runnable meant to own a thread. The constructor binds the socket, trying further ports if
 * binding fails; run loops until a receive fails, which stop() causes by closing the socket.
 */
package com.seltazo.sdk.bmtools.net;

import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UdpListener implements Runnable {

    private static final String TAG = UdpListener.class.getName();

    private DatagramSocket socket;

    private int port;

    private static final int BUFFER_SIZE = 1500;

    private DataCallback callback;

    private int retryCount;

    public interface DataCallback {
        void onData(byte[] data);
    }

    public UdpListener(int port, DataCallback callback) {

        // A port below 1024 is only logged; binding is still attempted.
        if (1024 > port) {
            Logger.error(TAG, "listen port is below to 1024");
        }

        this.port = port;
        this.callback = callback;
        this.retryCount = 10;

        // Up to 10 binds, stepping the port by 3: a start of 5000 tries 5000, 5003, ... 5027. On
        // success, port holds the bound port; if all fail, socket stays null and port ends 30
        // above the start.
        for (; retryCount > 0; retryCount--, this.port += 3) {
            try {
                socket = new DatagramSocket(this.port);
                socket.setReuseAddress(true);
                break;
            } catch (SocketException e) {
                e.printStackTrace();
                Logger.error(TAG, "create datagram socket error. listen port:" + this.port + ", retry count:" + retryCount);
            }
        }
        Logger.debug(TAG, "wormhole2 listen port:" + this.port);
    }

    public int getPort() {
        return this.port;
    }

    @Override
    public void run() {
        Logger.debug(TAG, "udp listener thread start");
        // Datagrams longer than 1500 bytes are truncated to fit the buffer.
        byte data[] = new byte[BUFFER_SIZE];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        while (true) {
            try {
                socket.receive(packet);
            } catch (IOException e) {
                Logger.error(TAG, "recv exception. stop udp listen. message = " + e.getMessage());
                e.printStackTrace();
                break;
            }
            // 取offset之后的数据
            byte[] result = new byte[packet.getLength() - packet.getOffset()];
            // The packet was built with offset 0, so this copies exactly the received length.
            System.arraycopy(packet.getData(), packet.getOffset(), result, 0, result.length);

            // The callback runs on the listener thread, so a slow callback delays the next
            // receive.
            if (!Util.isNullOrNil(result) && !Util.isNull(callback)) {
                Logger.debug(TAG, "recv udp data: " + Util.byteArray2HexString(result));
                callback.onData(result);
            }
        }
        Logger.debug(TAG, "udp listener thread end");
    }

    public void stop() {
        if (!Util.isNull(socket)) {
            socket.close();
        }
    }
}
