/*
 * Runs a series of GISService calls against the configured server and prints each result, saving a
 * tile, a WMS image and an exported layer into an output folder. The rivers layer is imported
 * before applayer and exportlayer run, so both can find it. wfsmap and vectordata then query with
 * the same name parameter.
 */
import com.syrerex.gis.client.GISService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls each public call of GISService once against the server of the shipped settings (the
 * stand-in, started as the README says) and prints what each gives.
 * Run: java -cp target/classes examples/GisClientExample.java [outputFolder]
 */
public class GisClientExample {

	public static void main(String[] args) throws Exception {
		// Falls back to the JVM temp folder when no folder argument is given.
		File out = new File(args.length > 0 ? args[0] : System.getProperty("java.io.tmpdir"));
		out.mkdirs();
		GISService service = new GISService();

		File tile = new File(out, "world-0-0-0.png");
		System.out.println("basemap " + tile + ": " + service.basemap(tile.getPath(), "world", 0, 0, 0));
		File wms = new File(out, "wms.png");
		System.out.println("wmsmap " + wms + ": " + service.wmsmap(wms.getPath(), "world", "-180,-90,180,90", "512,256", "countries"));

		File layer = new File(out, "rivers.txt");
		// Gives importlayer a small two-line UTF-8 file to upload.
		Files.write(layer.toPath(), "Yangtze\nYellow River\n".getBytes(StandardCharsets.UTF_8));
		System.out.println("importlayer rivers: " + service.importlayer(layer, "rivers", null));
		System.out.println("applayer:\n" + service.applayer());
		File exported = new File(out, "rivers-exported.txt");
		System.out.println("exportlayer " + exported + ": " + service.exportlayer(exported.getPath(), "rivers", null));

		Map<String, String> params = new HashMap<String, String>();
		params.put("name", "Yellow River");
		System.out.println("wfsmap:\n" + service.wfsmap("rivers", "query", params));
		System.out.println("vectordata:\n" + service.vectordata("query", params));
		// The parameters are already URL-encoded: %28 and %29 are parentheses and + is a space.
		System.out.println("geometryServer:\n" + service.geometryServer("buffer", "geometry=POINT%28116+39%29&distance=10"));
		System.out.println("getToken: " + service.getToken().getToken());
	}
}
