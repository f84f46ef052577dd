/*
 * Transmits a serialized ServerInfo by cycling through a series of multicast sends on one
 * background thread, repeating until stopped. Each round sends a CRC header, then the length, then
 * the payload two bytes at a time, with the bytes placed in the last two octets of a 239.x.y.z
 * group address and a packet size that grows with the step. start replaces any running sender
 * thread, and stopConfig only signals the thread to finish.
 */
package com.seltazo.sdk.bmpepper.config;

import com.seltazo.sdk.bmpepper.connection.ConnectionProto.ServerInfo;
import com.seltazo.sdk.bmtools.Util;
import com.seltazo.sdk.bmtools.log.Logger;
import com.seltazo.sdk.bmtools.net.MulticastSender;

public class MulticastConfig
{
    private static final int MULTICAST_PORT = 29399;
    private static final long SEND_INTERVAL = 5L;
    private static final String TAG = MulticastConfig.class.getName();
    private MulticastThread sendThread;

    public void start(ServerInfo message)
    {
        if (message != null) {
            stopConfig();
            this.sendThread = new MulticastThread(message);
            this.sendThread.start();
        }
    }

    public void stopConfig()
    {
        if (this.sendThread != null)
        {
            // The thread is not joined; it completes its current send, sees the cleared flag and
            // exits on its own.
            this.sendThread.requestStop();
            this.sendThread = null;
        }
    }

    private class MulticastThread
            extends Thread
    {
        private ServerInfo message;
        /**
         * Volatile so that a requestStop call made from another thread is seen by the send loop.
         */
        private volatile boolean mRunning = false;

        public MulticastThread(ServerInfo message)
        {
            this.message = message;
            this.mRunning = true;
        }

        // Payload bytes are carried in the multicast group address; the packet length repeats the sequence number.
        private void sendLoop()
        {
            Logger.debug(MulticastConfig.TAG, "multicast config start");
            byte[] data = this.message.toByteArray();
            byte crc = Crc8.crc8(data, data.length);
            Logger.debug(MulticastConfig.TAG, "crc8: " + crc + ", len: " + data.length + ", data: " + Util.byteArray2HexString(data));
            int idx = 0;
            while (this.mRunning)
            {
                StringBuilder sb = new StringBuilder();
                sb.append("239.");
                byte[] buf = null;
                int dat0 = 0;
                int dat1 = 0;
                // idx 0 sends the CRC, idx 1 sends the length, and every later idx is even and
                // carries the payload pair starting at data[idx - 2].
                switch (idx)
                {
                    case 0:
                        sb.append("0.");
                        sb.append("" + ((crc & 0xFF) + ".0"));
                        buf = new byte[20];
                        idx++;
                        break;
                    case 1:
                        sb.append("1.");
                        sb.append("" + ((data.length >> 8 & 0xFF) + "." + (data.length & 0xFF)));
                        buf = new byte[21];
                        idx++;
                        break;
                    default:
                        // Trace: idx 2 gives i = 2 and j = 0, so address 239.2.data[0].data[1] and
                        // a 22-byte packet; idx 4 gives i = 3 and j = 2, so 239.3.data[2].data[3]
                        // and 23 bytes.
                        int i = idx / 2 + 1;
                        int j = idx - 2;
                        sb.append(i + ".");
                        // For an odd length the last pair is padded with 0; for example, with 5
                        // bytes, idx 6 sends data[4] and 0.
                        if (j >= data.length)
                        {
                            dat0 = 0;
                        }
                        else
                        {
                            dat0 = data[j] & 0xFF;
                            j++;
                        }
                        if (j >= data.length)
                        {
                            dat1 = 0;
                        }
                        else
                        {
                            dat1 = data[j] & 0xFF;
                        }
                        sb.append(dat0 + "." + dat1);
                        idx += 2;
                        buf = new byte[i + 20];
                }
                String host = sb.toString();
                MulticastSender.getInstance().send(buf, buf.length, host, MULTICAST_PORT, SEND_INTERVAL);
                // The round restarts once every pair is sent. With 5 bytes, idx runs 0, 1, 2, 4,
                // 6, then becomes 8 and 8 >= 7 resets it. With empty data, idx 2 >= 2 resets at
                // once, so only the header and length are repeated.
                if (idx >= data.length + 2) {
                    idx = 0;
                }
            }
            Logger.debug(MulticastConfig.TAG, "multicast config stop");
        }

        public void requestStop()
        {
            this.mRunning = false;
        }

        @Override
        public void run()
        {
            sendLoop();
        }
    }
}
