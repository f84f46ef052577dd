/*
 * Stand-in for the IoT SDK's licence/auth server (BMPepperConfig's pepper_auth). The licence
 * check stays in force: there is no key, and this stand-in refuses every request. It reads the
 * packed PepperAuthRequest (8-byte header: body length, error code; plain protobuf body), takes
 * the session AES key the request carries (field 6, signature) and answers with a
 * PepperAuthResponse whose BaseResponse ret is -1, AES/CBC-encrypted with that key as
 * PacketCodec.unpack expects. A request it cannot read gets a header with error code -1.
 * Tests: PepperAuthStandIn.start() (port from system property bmpepper.authPort, default 18093).
 * By hand: java -cp <test-classes:classes:protobuf-java.jar> standin.PepperAuthStandIn [port]
 */
package standin;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PepperAuthStandIn {
	public static final String PATH = "/cgi-bin/vendor-bin/pepper_auth";
	private static final String KEY = "standin.PepperAuthStandIn";
	private static PepperAuthStandIn running;

	/** Requests seen and refused. */
	public final AtomicInteger refused = new AtomicInteger();
	private final HttpServer server;

	private PepperAuthStandIn(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, exchange -> {
			byte[] reply = refuse(exchange.getRequestBody());
			refused.incrementAndGet();
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(reply);
			}
		});
		server.start();
	}

	/** Starts it once per JVM (a copy from another Robolectric sandbox is stopped first). */
	public static synchronized PepperAuthStandIn start() throws Exception {
		if (running == null) {
			Object other = System.getProperties().get(KEY);
			if (other instanceof HttpServer) {
				((HttpServer) other).stop(0);
			}
			running = new PepperAuthStandIn(Integer.getInteger("bmpepper.authPort", 18093));
			System.getProperties().put(KEY, running.server);
		}
		return running;
	}

	private static byte[] refuse(InputStream in) {
		try {
			ByteBuffer req = ByteBuffer.wrap(in.readAllBytes());
			int len = req.getInt();
			req.getInt();
			byte[] body = new byte[len];
			req.get(body);
			byte[] aesKey = null;
			CodedInputStream pb = CodedInputStream.newInstance(body);
			for (int tag = pb.readTag(); tag != 0; tag = pb.readTag()) {
				if (tag == ((6 << 3) | 2)) {
					aesKey = pb.readByteArray();
				} else {
					pb.skipField(tag);
				}
			}
			ByteArrayOutputStream base = new ByteArrayOutputStream();
			CodedOutputStream out = CodedOutputStream.newInstance(base);
			out.writeInt32(1, -1);
			out.flush();
			ByteArrayOutputStream resp = new ByteArrayOutputStream();
			out = CodedOutputStream.newInstance(resp);
			out.writeBytes(1, ByteString.copyFrom(base.toByteArray()));
			out.flush();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesKey));
			byte[] sealed = cipher.doFinal(resp.toByteArray());
			return ByteBuffer.allocate(8 + sealed.length).putInt(sealed.length).putInt(0).put(sealed).array();
		} catch (Exception e) {
			return ByteBuffer.allocate(8).putInt(0).putInt(-1).array();
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("bmpepper.authPort", args[0]);
		}
		start();
		System.out.println("[pepper auth stand-in] refusing every request on http://127.0.0.1:"
				+ Integer.getInteger("bmpepper.authPort", 18093) + PATH);
	}
}
