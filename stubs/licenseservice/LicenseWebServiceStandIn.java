/*
 * Stand-in for the licence web service, which cannot be had here: a small HTTP server on this
 * machine that reads the posted multipart fields and always refuses. Activation answers with the
 * "unauthorized" word and a reason, the fetch of a device's keys answers an empty JSON array, and
 * the how-to-buy request answers a plain HTML page. The app's web_service_basic_url points here.
 * Start: java stubs/licenseservice/LicenseWebServiceStandIn.java [port]   (default 18089)
 */
package licenseservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LicenseWebServiceStandIn {

	public static final int DEFAULT_PORT = 18089;
	private static final Pattern FIELD_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final String HOW_TO_BUY = "<html><body><h2>How to buy</h2>"
			+ "<p>Licence keys are sold by the publisher. Send the name of the app and your device id,"
			+ " and a key for this device will be sent back to you.</p></body></html>";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("Licence web service stand-in on http://localhost:" + port + "/");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> fields = readFields(exchange);
			String action = fields.getOrDefault("action", "");
			if (action.equals("fetch"))
				answer(exchange, "application/json", "[]");
			else if (action.equals("buy"))
				answer(exchange, "text/html", HOW_TO_BUY);
			else
				answer(exchange, "text/plain", "unauthorized: the key '" + fields.getOrDefault("key", "")
						+ "' is not registered for this device");
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The fields of a multipart/form-data body, by name. */
	static Map<String, String> readFields(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		byte[] bytes = exchange.getRequestBody().readAllBytes();
		if (at < 0)
			return fields;
		String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
		String body = new String(bytes, StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			Matcher name = FIELD_NAME.matcher(part);
			if (headEnd < 0 || !name.find() || name.start() > headEnd)
				continue;
			String value = part.substring(headEnd + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return fields;
	}
}
