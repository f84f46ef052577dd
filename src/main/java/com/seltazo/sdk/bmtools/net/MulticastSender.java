/*
 * Sends UDP datagrams to a multicast group through one process-wide instance that owns a single
 * MulticastSocket, optionally sleeping after each send to pace a series of packets. Errors are
 * logged and mapped to return codes rather than thrown.
 */
package com.seltazo.sdk.bmtools.net;

import com.seltazo.sdk.bmtools.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

public class MulticastSender {

    private static final String TAG = MulticastSender.class.getName();

    private static MulticastSender instance;

    // UDP, multicast
    private MulticastSocket multicastSocket;

    public static MulticastSender getInstance() {
        if (instance == null) {
            instance = new MulticastSender();
        }
        return instance;
    }

    private MulticastSender() {
        super();
        try {
            // The socket binds to any free local port; if creation fails, the field stays null.
            multicastSocket = new MulticastSocket();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * UDP组播,数据发送
     * <p>
     * 发送完成后，sleep一定时间，再发送下一个包。
     * </p>
     */
    public int send(byte[] data, int dataLen, String multicastIp, int multicastPort, long timeInterval) {
        // Returns -1 without sending for null data or a non-positive length.
        if (data == null || dataLen <= 0) {
            Logger.error(TAG, "sendData input error");
            return -1;
        }

        int ret = 0;
        try {
            InetAddress dstAddr = InetAddress.getByName(multicastIp);
            // dataLen may cover only a prefix of data but must not exceed data.length.
            DatagramPacket pktSend = new DatagramPacket(data, dataLen, dstAddr, multicastPort);
            multicastSocket.send(pktSend);
            if (0 < timeInterval) {
                try {
                    Thread.sleep(timeInterval);
                } catch (InterruptedException e) {
                    Logger.error(TAG, "Thread sleep failed " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (UnknownHostException e) {
            Logger.error(TAG, "InetAddress.getByName error");
            e.printStackTrace();
            ret = 0;
        } catch (IOException e) {
            Logger.error(TAG, "DatagramSocket.send error");
            e.printStackTrace();
            ret = -1;
        }

        return ret;
    }

    @Override
    protected void finalize() throws Throwable {
        multicastSocket.close();
        super.finalize();
    }

}
