/*
 * Stand-in for the online form service that the app posts survey and feedback answers to (its
 * "formResponse" links); the real service can't be reached here. A small HTTP server for this
 * machine: it takes POST /forms/d/<form id>/formResponse with an
 * application/x-www-form-urlencoded body, records each response and prints it as one line (the
 * form id, then every key with its values in the order posted), and answers 200 with a short page.
 * Anything else gets 404.
 *
 * Run: java stubs/forms/formserver/FormServer.java <port>
 * and start the app with -Dforms.host=http://localhost:<port>
 */
package formserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormServer {

	private static final Pattern FORM_PATH = Pattern.compile("^/forms/d/([^/]+)/formResponse$");
	private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^\";\\s]+)");

	/** One posted response: its form id and each key's values, in the order they came. */
	public static class Response {
		public final String formId;
		public final Map<String, List<String>> values;

		Response(String formId, Map<String, List<String>> values) {
			this.formId = formId;
			this.values = values;
		}

		@Override
		public String toString() {
			return formId + " " + values;
		}
	}

	private final HttpServer server;
	private final List<Response> responses = Collections.synchronizedList(new ArrayList<Response>());

	public FormServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Stops taking connections; a new FormServer can then take the same port. */
	public void stop() {
		server.stop(0);
	}

	/** The responses recorded so far, oldest first. */
	public List<Response> getResponses() {
		synchronized (responses) {
			return new ArrayList<Response>(responses);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Matcher path = FORM_PATH.matcher(exchange.getRequestURI().getPath());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (!exchange.getRequestMethod().equals("POST") || !path.matches() || type == null
				|| !type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			answer(exchange, 404, "Not Found");
			return;
		}
		Matcher charset = CHARSET.matcher(type);
		Charset encoding = charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8;
		Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
		for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), encoding);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), encoding);
			values.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
		}
		Response response = new Response(path.group(1), values);
		responses.add(response);
		System.out.println(response);
		answer(exchange, 200, "<html><body>Your response has been recorded.</body></html>");
	}

	private static void answer(HttpExchange exchange, int status, String page) throws IOException {
		byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		FormServer server = new FormServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Form server listening on port " + server.getPort());
	}
}
