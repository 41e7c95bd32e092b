/*
 * Stand-in for the GIS server, for tests and the example only; it is not part of the library and
 * not the real GIS server. It checks each request's token as the server does and answers from
 * what the client sent: tiles from a data folder, blank PNGs for WMS (nothing is rendered),
 * imported layers kept in memory, and the received parameters for the other services.
 * Start: java -cp target/classes stubs/gisserver/GisServerStub.java PORT DATA_FOLDER
 */
package gisserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syrerex.gis.client.token.TokenUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import javax.imageio.ImageIO;

public class GisServerStub {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("GIS server stand-in on http://localhost:" + args[0] + "/");
	}

	/** Starts the stand-in on loopback; stop it with stop(0). */
	public static HttpServer start(int port, File dataFolder) throws IOException {
		Properties config = new Properties();
		try (InputStream is = GisServerStub.class.getClassLoader().getResourceAsStream("gisServerConfig.properties")) {
			config.load(is);
		}
		String appCode = config.getProperty("appCode");
		String securityCode = config.getProperty("securityCode");
		long validTime = Long.parseLong(config.getProperty("tokenValidTime"));
		Map<String, byte[]> layers = new TreeMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
				byte[] body = readAll(exchange.getRequestBody());
				String timestamp = query.getOrDefault("timestamp", "");
				if (!appCode.equals(query.get("appCode"))
						|| !TokenUtil.createToken(appCode, securityCode, timestamp).equals(query.get("token"))
						|| System.currentTimeMillis() - Long.parseLong(timestamp) > validTime) {
					exchange.sendResponseHeaders(403, -1);
					return;
				}
				String code = query.get("layerCode");
				switch (String.valueOf(query.get("serviceCode"))) {
				case "basemap":
					File tile = new File(dataFolder, "basemap/" + query.get("mapName") + "/" + query.get("level") + "/"
							+ query.get("row") + "/" + query.get("col") + ".png");
					send(exchange, tile.isFile() ? Files.readAllBytes(tile.toPath()) : null);
					break;
				case "wmsmap":
					String[] size = query.get("size").split(",");
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					ImageIO.write(new BufferedImage(Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim()),
							BufferedImage.TYPE_INT_ARGB), "png", png);
					send(exchange, png.toByteArray());
					break;
				case "layerImport":
					// The layer is the first part of the multipart body: after its headers, up to the next boundary.
					String boundary = "--" + String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"))
							.replaceFirst(".*boundary=", "");
					String form = new String(body, "ISO-8859-1");
					int start = form.indexOf("\r\n\r\n") + 4;
					int end = form.indexOf("\r\n" + boundary, start);
					if (!form.startsWith(boundary + "\r\n") || start < 4 || end < 0) {
						exchange.sendResponseHeaders(400, -1);
						break;
					}
					layers.put(code, Arrays.copyOfRange(body, start, end));
					send(exchange, String.valueOf(end - start).getBytes("UTF-8"));
					break;
				case "layerExport":
					send(exchange, layers.get(code));
					break;
				case "layerDirectory":
					StringBuilder directory = new StringBuilder();
					for (String layer : layers.keySet()) {
						directory.append(layer).append('\n');
					}
					send(exchange, directory.toString().getBytes("UTF-8"));
					break;
				case "wfsmap":
				case "vectordata":
				case "geometryServer":
					Map<String, String> received = new TreeMap<>(query);
					received.keySet().removeAll(Arrays.asList("token", "appCode", "timestamp"));
					received.putAll(parse(new String(body, "UTF-8")));
					StringBuilder echo = new StringBuilder();
					for (Map.Entry<String, String> e : received.entrySet()) {
						echo.append(e.getKey()).append('=').append(e.getValue()).append('\n');
					}
					send(exchange, echo.toString().getBytes("UTF-8"));
					break;
				default:
					exchange.sendResponseHeaders(400, -1);
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** 200 with the bytes, or 404 when there are none. */
	private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Decodes "k=v&k2=v2" (UTF-8); null or empty gives an empty map. */
	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> map = new TreeMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
