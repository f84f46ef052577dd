/*
 * Encodes and decodes the ServerInfo message by hand in protobuf wire format, using
 * CodedOutputStream and CodedInputStream. The builder fills the fields, and buildChecked refuses a
 * message that lacks host, port, password or timezone. toByteArray always writes fields 1 to 4 and
 * writes field 5 only when ssid is set. parseFrom reads tags until the input ends, skips unknown
 * field numbers, and then applies the same required-field check.
 */
package com.seltazo.sdk.bmpepper.connection;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UninitializedMessageException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 配网消息, protobuf 线格式。
 */
public final class ConnectionProto
{
    /**
     * Never instantiated; the class only holds the message type.
     */
    private ConnectionProto()
    {
    }

    /**
     * 发给设备的配网信息: 1 host (手机 IP), 2 port (上报端口), 3 password, 4 timezone, 5 ssid (可选)。
     */
    public static final class ServerInfo
    {
        private String host;
        /**
         * Boxed so that a field never set stays null, which is how isInitialized tells it apart
         * from 0.
         */
        private Integer port;
        private String password;
        private Integer timezone;
        private String ssid;

        public static ServerInfoBuilder newBuilder()
        {
            return new ServerInfoBuilder();
        }

        public String getHost()
        {
            return host;
        }

        public int getPort()
        {
            // Unboxes port, so it throws NullPointerException if port was never set; messages from
            // parseFrom or buildChecked always have it.
            return port;
        }

        public String getPassword()
        {
            return password;
        }

        public int getTimezone()
        {
            return timezone;
        }

        public String getSsid()
        {
            return ssid;
        }

        /**
         * Field numbers and write methods must stay in step with the cases in parseFrom, or a
         * round trip would lose or misread fields.
         */
        public byte[] toByteArray()
        {
            try
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                out.writeString(1, host);
                // Written as a varint: 8080 takes two bytes after the one-byte tag.
                out.writeUInt32(2, port);
                out.writeString(3, password);
                // Under protobuf's int32 rules a negative offset such as -480 is sign-extended and
                // takes ten bytes.
                out.writeInt32(4, timezone);
                if (ssid != null)
                {
                    out.writeString(5, ssid);
                }
                // CodedOutputStream buffers internally; without flush the byte array could be
                // short or empty.
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }

        public static ServerInfo parseFrom(byte[] data) throws InvalidProtocolBufferException
        {
            ServerInfo msg = new ServerInfo();
            try
            {
                CodedInputStream in = CodedInputStream.newInstance(data);
                // readTag returns 0 at the end of input; the field number is the tag shifted right
                // by 3, e.g. tag 10 is field 1 with wire type 2.
                for (int tag = in.readTag(); tag != 0; tag = in.readTag())
                {
                    switch (tag >>> 3)
                    {
                        // A field that appears twice keeps its last value.
                        case 1: msg.host = in.readString(); break;
                        case 2: msg.port = in.readUInt32(); break;
                        case 3: msg.password = in.readString(); break;
                        case 4: msg.timezone = in.readInt32(); break;
                        case 5: msg.ssid = in.readString(); break;
                        // skipField uses the wire type in the tag to step over fields this code
                        // does not know.
                        default: in.skipField(tag);
                    }
                }
            } catch (InvalidProtocolBufferException e)
            {
                // Rethrown as is, so that only other IOExceptions are wrapped below.
                throw e;
            } catch (IOException e)
            {
                throw new InvalidProtocolBufferException(e);
            }
            if (!msg.isInitialized())
            {
                throw new InvalidProtocolBufferException("Message missing required fields");
            }
            return msg;
        }

        /**
         * ssid is optional and not checked.
         */
        private boolean isInitialized()
        {
            return host != null && port != null && password != null && timezone != null;
        }

        public static final class ServerInfoBuilder
        {
            private final ServerInfo msg = new ServerInfo();

            public ServerInfoBuilder setHost(String value)
            {
                msg.host = value;
                return this;
            }

            public ServerInfoBuilder setPort(int value)
            {
                msg.port = value;
                return this;
            }

            public ServerInfoBuilder setPassword(String value)
            {
                msg.password = value;
                return this;
            }

            public ServerInfoBuilder setTimezone(int value)
            {
                msg.timezone = value;
                return this;
            }

            public ServerInfoBuilder setSsid(String value)
            {
                msg.ssid = value;
                return this;
            }

            /**
             * Returns the builder's own message object, so later setter calls on the same builder
             * change the returned message too.
             */
            public ServerInfo buildChecked()
            {
                if (!msg.isInitialized())
                {
                    // The list names the message type, not which field is missing.
                    throw new UninitializedMessageException(Arrays.asList("ServerInfo"));
                }
                return msg;
            }
        }
    }
}
