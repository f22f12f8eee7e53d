/*
 * The replacement web service (stand-in for the app's backend): an HTTP server on 127.0.0.1.
 * It answers POST /<service>/<method> with form fields, and the SOAP form POST /<service>
 * (SOAPAction nameSpace/method) with the same method's JSON as the first property of the
 * response. Every reply is computed from the data files under stubs/server/data and from what
 * earlier calls stored. Port from the system property stub.port (0 = any free port).
 */
package com.garlator.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {
	/** One web method: the form fields in, the reply (JSONArray or JSONObject) out. */
	public interface Api {
		Object handle(Map<String, String> params) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	public final AccountApi account;
	public final ChildApi children;
	public final KnowledgeApi knowledge;
	public final StationApi stations;
	public final BookingApi booking;
	public final MessageApi messages;
	public final HomeApi home;

	public StubServer(int port) throws IOException, JSONException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		account = new AccountApi(this);
		children = new ChildApi(this);
		knowledge = new KnowledgeApi(this);
		stations = new StationApi(this);
		booking = new BookingApi(this);
		messages = new MessageApi(this);
		home = new HomeApi(this);
	}

	public static StubServer start(int port) throws IOException, JSONException {
		StubServer server = new StubServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL that Constants.endPoint takes. */
	public String endPoint() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public void register(String service, String method, Api api) {
		apis.put(service + "/" + method, api);
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(Integer.getInteger("stub.port", 8080));
		System.out.println("stub server on " + server.endPoint());
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
		String reply;
		int status = 200;
		try {
			if (soapAction != null) {
				String method = soapAction.replace("\"", "").replaceAll(".*/", "");
				Map<String, String> params = soapParams(body);
				reply = soapReply(method, call(path + "/" + method, params));
			} else {
				reply = call(path, formParams(body));
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e);
		}
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type",
				(soapAction != null ? "text/xml" : "application/json") + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String call(String path, Map<String, String> params) throws Exception {
		Api api = apis.get(path);
		if (api == null) {
			throw new IllegalArgumentException("no method " + path);
		}
		synchronized (this) {
			return String.valueOf(api.handle(params));
		}
	}

	private static Map<String, String> formParams(String body) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return params;
	}

	private static Map<String, String> soapParams(String body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes("UTF-8")));
		Element bodyElement = (Element) doc.getElementsByTagNameNS("*", "Body").item(0);
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (Node call = bodyElement.getFirstChild(); call != null; call = call.getNextSibling()) {
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					params.put(n.getLocalName(), n.getTextContent());
				}
			}
		}
		return params;
	}

	private static String soapReply(String method, String json) {
		String escaped = json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org\"><" + method + "Result>" + escaped
				+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	// ---- helpers shared by the service classes ----

	/** The data file stubs/server/data/NAME.json. */
	public static JSONObject data(String name) {
		try {
			InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name + ".json");
			return new JSONObject(new String(readAll(in), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("data file " + name, e);
		}
	}

	/** The usual reply: [{"code","message","data"}]; data may be null. */
	public static JSONArray reply(String code, String message, Object data) throws JSONException {
		JSONObject result = new JSONObject();
		result.put("code", code);
		result.put("message", message);
		if (data != null) {
			result.put("data", data);
		}
		return new JSONArray().put(result);
	}

	public static JSONArray ok(String message, Object data) throws JSONException {
		return reply("0", message, data);
	}

	public static JSONArray error(String message) throws JSONException {
		return reply("1", message, null);
	}

	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
