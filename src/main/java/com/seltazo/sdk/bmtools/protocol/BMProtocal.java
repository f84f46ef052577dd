/*
 * Encodes two request messages and decodes two response messages in the protobuf wire format by
 * hand, using CodedOutputStream and CodedInputStream. Requests are filled through Builders, and
 * buildChecked throws UninitializedMessageException when a required field is unset. toByteArray
 * then writes the fields in number order through the shared toBytes helper. Responses are read tag
 * by tag with unknown fields skipped, and PepperAuthResponse holds a BaseResponse as an embedded
 * length-delimited field.
 */
package com.seltazo.sdk.bmtools.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UninitializedMessageException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Pepper 授权协议消息, protobuf 线格式 (字段号见各消息的 toByteArray)。
 */
public final class BMProtocal
{
    private BMProtocal()
    {
    }

    /**
     * Writes into a growing in-memory buffer. The flush is needed because CodedOutputStream
     * buffers internally, and bytes it has not flushed would be missing from the result. Any
     * IOException is rethrown unchecked, so toByteArray declares no checked exception.
     */
    private static byte[] toBytes(Writer writer)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(bytes);
            writer.writeTo(out);
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Lets each message's toByteArray pass its field writes to toBytes as an anonymous class.
     */
    private interface Writer
    {
        void writeTo(CodedOutputStream out) throws IOException;
    }

    /**
     * The exception's missing-field list gets a single entry, the message name, not the name of
     * the field that is unset.
     */
    private static void check(boolean initialized, String name)
    {
        if (!initialized)
        {
            throw new UninitializedMessageException(Arrays.asList(name));
        }
    }

    /** 1 payload, 2 token, 3 sequence, 4 timeout; all required. */
    public static final class BaseRequest
    {
        /**
         * Fields are boxed so that null marks "unset". toByteArray expects all four to be set,
         * which buildChecked ensures before the message is handed out.
         */
        private ByteString payload;
        private ByteString token;
        private Integer sequence;
        private Integer timeout;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public byte[] toByteArray()
        {
            return toBytes(new Writer()
            {
                public void writeTo(CodedOutputStream out) throws IOException
                {
                    out.writeBytes(1, payload);
                    out.writeBytes(2, token);
                    // writeUInt32 writes the int as an unsigned varint: values below 128 take one
                    // byte, and a negative int goes out as its unsigned 32-bit value in five
                    // bytes.
                    out.writeUInt32(3, sequence);
                    out.writeUInt32(4, timeout);
                }
            });
        }

        public static final class Builder
        {
            /**
             * Each Builder fills one message instance, and buildChecked returns that same
             * instance. Setters called after building therefore change the message that was
             * already returned.
             */
            private final BaseRequest msg = new BaseRequest();

            public Builder setPayload(ByteString value)
            {
                msg.payload = value;
                return this;
            }

            public Builder setToken(ByteString value)
            {
                msg.token = value;
                return this;
            }

            public Builder setSequence(int value)
            {
                msg.sequence = value;
                return this;
            }

            public Builder setTimeout(int value)
            {
                msg.timeout = value;
                return this;
            }

            public BaseRequest buildChecked()
            {
                check(msg.payload != null && msg.token != null && msg.sequence != null && msg.timeout != null,
                        "BaseRequest");
                return msg;
            }
        }
    }

    /**
     * 1 baseRequest, 2 appId, 3 authType, 4 authToken (optional), 5 payload (optional), 6 signature.
     */
    public static final class PepperAuthRequest
    {
        private BaseRequest baseRequest;
        private String appId;
        private Integer authType;
        private String authToken;
        private ByteString payload;
        private ByteString signature;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public byte[] toByteArray()
        {
            return toBytes(new Writer()
            {
                public void writeTo(CodedOutputStream out) throws IOException
                {
                    // The nested request is serialised on its own and written as a
                    // length-delimited bytes field, which is how protobuf embeds a submessage.
                    // BaseRequest's fields are written here without being checked again.
                    out.writeByteArray(1, baseRequest.toByteArray());
                    out.writeString(2, appId);
                    out.writeUInt32(3, authType);
                    // Optional fields are left out when null rather than written empty, so a
                    // reader can tell unset from empty.
                    if (authToken != null)
                    {
                        out.writeString(4, authToken);
                    }
                    if (payload != null)
                    {
                        out.writeBytes(5, payload);
                    }
                    out.writeBytes(6, signature);
                }
            });
        }

        public static final class Builder
        {
            private final PepperAuthRequest msg = new PepperAuthRequest();

            public Builder setBaseRequest(BaseRequest value)
            {
                msg.baseRequest = value;
                return this;
            }

            public Builder setAppId(String value)
            {
                msg.appId = value;
                return this;
            }

            public Builder setAuthType(int value)
            {
                msg.authType = value;
                return this;
            }

            public Builder setAuthToken(String value)
            {
                msg.authToken = value;
                return this;
            }

            public Builder setPayload(ByteString value)
            {
                msg.payload = value;
                return this;
            }

            public Builder setSignature(ByteString value)
            {
                msg.signature = value;
                return this;
            }

            public PepperAuthRequest buildChecked()
            {
                // authToken and payload may stay null. baseRequest, appId, authType and signature
                // must all be set.
                check(msg.baseRequest != null && msg.appId != null && msg.authType != null
                        && msg.signature != null, "PepperAuthRequest");
                return msg;
            }
        }
    }

    /** 1 ret. */
    public static final class BaseResponse
    {
        private int ret;

        public int getRet()
        {
            return ret;
        }

        /**
         * Reads tags until readTag returns 0 at the end of the data. A tag is the field number
         * shifted left three bits plus the wire type, so 8 is field 1 as a varint. Field 1 with
         * any other wire type is skipped like an unknown field. If field 1 repeats, the last value
         * wins, and if it is absent, ret stays 0.
         */
        static BaseResponse parseFrom(byte[] data) throws InvalidProtocolBufferException
        {
            BaseResponse msg = new BaseResponse();
            try
            {
                CodedInputStream in = CodedInputStream.newInstance(data);
                for (int tag = in.readTag(); tag != 0; tag = in.readTag())
                {
                    if (tag == (1 << 3))
                    {
                        msg.ret = in.readInt32();
                    } else if (!in.skipField(tag))
                    {
                        // skipField returns false on an end-group tag, which ends the read early
                        // and keeps the fields read so far.
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e)
            {
                // InvalidProtocolBufferException extends IOException, so it is caught first and
                // rethrown unchanged. Only other IOExceptions are wrapped.
                throw e;
            } catch (IOException e)
            {
                throw new InvalidProtocolBufferException(e);
            }
            return msg;
        }
    }

    /** 1 baseResponse (required), 2 authToken2 (optional). */
    public static final class PepperAuthResponse
    {
        private BaseResponse baseResponse;
        private String authToken2;

        public BaseResponse getBaseResponse()
        {
            return baseResponse;
        }

        /**
         * authToken2 stays null unless field 2 was present. An empty string sent on the wire still
         * counts as present.
         */
        public boolean hasAuthToken2()
        {
            return authToken2 != null;
        }

        public String getAuthToken2()
        {
            return authToken2;
        }

        public static PepperAuthResponse parseFrom(byte[] data) throws InvalidProtocolBufferException
        {
            PepperAuthResponse msg = new PepperAuthResponse();
            try
            {
                CodedInputStream in = CodedInputStream.newInstance(data);
                for (int tag = in.readTag(); tag != 0; tag = in.readTag())
                {
                    // 10 is field 1 with wire type 2 (length-delimited) and 18 is field 2 with
                    // wire type 2. The embedded bytes go to BaseResponse.parseFrom, and its
                    // exceptions pass straight through.
                    if (tag == ((1 << 3) | 2))
                    {
                        msg.baseResponse = BaseResponse.parseFrom(in.readByteArray());
                    } else if (tag == ((2 << 3) | 2))
                    {
                        msg.authToken2 = in.readString();
                    } else if (!in.skipField(tag))
                    {
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e)
            {
                throw e;
            } catch (IOException e)
            {
                throw new InvalidProtocolBufferException(e);
            }
            // baseResponse is required. Empty data, or data holding only field 2, fails here
            // instead of yielding a message whose getBaseResponse is null.
            if (msg.baseResponse == null)
            {
                throw new InvalidProtocolBufferException("Message missing required fields: baseResponse");
            }
            return msg;
        }
    }
}
