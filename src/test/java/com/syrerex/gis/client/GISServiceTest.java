/*
 * Runs each GISService call against a local GisServerStub that serves tiles from a temporary
 * folder. One server, and its in-memory layer list, is shared by every test in the class. Each
 * test checks what the server received or stored through what the call returns or writes.
 */
package com.syrerex.gis.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrerex.gis.client.token.Token;
import gisserver.GisServerStub;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each call of GISService against the GIS server stand-in, on the port of the test
 * gisServerConfig.properties.
 */
public class GISServiceTest {

	/**
	 * As a class rule the folder exists before startServer uses it, and it is deleted after all
	 * tests.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static HttpServer server;

	/**
	 * JUnit builds a new instance per test, so each test gets its own service.
	 */
	private final GISService service = new GISService();

	@BeforeClass
	public static void startServer() throws Exception {
		// 18765 must match the port in the test settings' server URL, or every call misses the
		// server.
		server = GisServerStub.start(18765, folder.getRoot());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * Returns the bytes read back from disk, so assertions compare against exactly what the server
	 * will serve.
	 */
	private static byte[] write(File file, String content) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void basemapSavesTheTileOfLevelRowAndCol() throws Exception {
		byte[] tile = write(new File(folder.getRoot(), "basemap/city/1/2/3.png"), "row 2 col 3");
		// Row and col are swapped here, so a call that mixed them up would fetch this tile and
		// fail the comparison.
		write(new File(folder.getRoot(), "basemap/city/1/3/2.png"), "row 3 col 2");
		File saved = new File(folder.getRoot(), "saved.png");
		assertTrue(service.basemap(saved.getPath(), "city", 1, 2, 3));
		assertArrayEquals(tile, Files.readAllBytes(saved.toPath()));

		File missing = new File(folder.getRoot(), "missing.png");
		// No tile exists at row 9 col 9, so the server answers 404 and basemap must report false
		// without creating the file.
		assertFalse(service.basemap(missing.getPath(), "city", 1, 9, 9));
		assertFalse(missing.exists());
	}

	@Test
	public void wmsmapSavesAPngOfTheAskedSize() throws Exception {
		File image = new File(folder.getRoot(), "wms.png");
		// Size is given as width,height: "300,200" gives 300 wide by 200 high.
		assertTrue(service.wmsmap(image.getPath(), "city", "0,0,10,10", "300,200", "roads"));
		BufferedImage png = ImageIO.read(image);
		assertEquals(300, png.getWidth());
		assertEquals(200, png.getHeight());
	}

	@Test
	public void wfsmapSendsLayerOperationAndParameters() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", "main road");
		// Non-ASCII values check that parameters survive UTF-8 encoding and the server's decoding.
		params.put("city", "Zürich");
		String answer = service.wfsmap("roads", "query", params);
		assertTrue(answer, answer.contains("code=roads\n") && answer.contains("oType=query\n"));
		assertTrue(answer, answer.contains("name=main road\n") && answer.contains("city=Zürich\n"));
	}

	@Test
	public void vectordataSendsOperationAndParameters() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", "7");
		params.put("owner", "Jörg Ma");
		String answer = service.vectordata("update", params);
		assertTrue(answer, answer.contains("oType=update\n") && answer.contains("id=7\n") && answer.contains("owner=Jörg Ma\n"));
		// Null parameters are accepted and still send the operation.
		assertTrue(service.vectordata("list", null).contains("oType=list\n"));
	}

	@Test
	public void geometryServerSendsMethodAndParameters() {
		// The parameter string is passed through as given; the server decodes %28 and + back into
		// "POINT(1 2)".
		String answer = service.geometryServer("buffer", "geometry=POINT%281+2%29&distance=10");
		assertTrue(answer, answer.contains("methodName=buffer\n") && answer.contains("geometry=POINT(1 2)\n")
				&& answer.contains("distance=10\n"));
	}

	@Test
	public void importedLayersAreListedAndExported() throws Exception {
		byte[] roads = write(new File(folder.getRoot(), "roads.json"), "{\"roads\": [1, 2]}");
		byte[] lakes = write(new File(folder.getRoot(), "lakes.json"), "{\"lakes\": []}");
		// importlayer returns the server's count of stored bytes, which equals the file's length.
		assertEquals(String.valueOf(roads.length), service.importlayer(new File(folder.getRoot(), "roads.json"), "roads", null));
		assertEquals(String.valueOf(lakes.length), service.importlayer(new File(folder.getRoot(), "lakes.json"), "lakes", "srid=4326"));
		String directory = service.applayer();
		assertTrue(directory, directory.contains("roads\n") && directory.contains("lakes\n"));

		File exported = new File(folder.getRoot(), "exported.json");
		assertTrue(service.exportlayer(exported.getPath(), "roads", null));
		assertArrayEquals(roads, Files.readAllBytes(exported.toPath()));
		// Blank extra parameters still let the export succeed.
		assertTrue(service.exportlayer(exported.getPath(), "lakes", " "));
		assertArrayEquals(lakes, Files.readAllBytes(exported.toPath()));
		// An unknown layer gets a 404, so exportlayer reports false.
		assertFalse(service.exportlayer(new File(folder.getRoot(), "none.json").getPath(), "none", "format=json"));
	}

	@Test
	public void getTokenIsRenewedAfterTokenValidTime() throws Exception {
		// A fresh service keeps tokens cached by other tests from affecting this one.
		GISService fresh = new GISService();
		Token first = fresh.getToken();
		assertSame(first, fresh.getToken());
		// Sleeping 2100 ms passes the 2000 ms token lifetime from the test settings.
		Thread.sleep(2100);
		Token renewed = fresh.getToken();
		assertNotEquals(first.getTimestamp(), renewed.getTimestamp());
		assertNotEquals(first.getToken(), renewed.getToken());
		// After a second expiry a call still succeeds, since the server rejects tokens older than
		// the lifetime.
		Thread.sleep(2100);
		assertTrue(fresh.applayer() != null);
	}
}
