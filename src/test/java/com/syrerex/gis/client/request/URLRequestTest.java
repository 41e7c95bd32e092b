/*
 * Tests URLRequest directly against the local server. A signed POST saves the server's echo of its
 * parameters to a file. A request with a wrong token gets null from doGet and doPost, gets false
 * from doPostToFile, and leaves no file behind.
 */
package com.syrerex.gis.client.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrerex.gis.client.GISConfigManager;
import gisserver.GisServerStub;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class URLRequestTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GisServerStub.start(18765, folder.getRoot());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * Builds a freshly signed root URL plus a wfsmap query, which makes the server echo everything
	 * it received.
	 */
	private static String url() {
		GISConfigManager manager = GISConfigManager.getInstance();
		return manager.getServerRootUrl(manager.createToken()) + "&serviceCode=wfsmap&code=roads&oType=query";
	}

	@Test
	public void doPostToFileWritesTheAnswerToTheParameters() throws Exception {
		File answer = new File(folder.getRoot(), "answer.txt");
		assertTrue(new URLRequest(url()).doPostToFile(answer.getPath(), Collections.singletonMap("name", "main road")));
		String saved = new String(Files.readAllBytes(answer.toPath()), StandardCharsets.UTF_8);
		// The server echoes keys in sorted order with token, appCode and timestamp removed, so the
		// whole text can be compared exactly.
		assertEquals("code=roads\nname=main road\noType=query\nserviceCode=wfsmap\n", saved);
	}

	@Test
	public void aRefusedRequestGivesNullOrFalse() {
		// Replacing the signature with "0" makes the token check fail, so the server answers 403.
		URLRequest request = new URLRequest(url().replaceFirst("token=[0-9a-f]+", "token=0"));
		Map<String, String> params = Collections.singletonMap("name", "x");
		assertNull(request.doGet());
		assertNull(request.doPost(params));
		File answer = new File(folder.getRoot(), "refused.txt");
		assertFalse(request.doPostToFile(answer.getPath(), params));
		assertFalse(answer.exists());
	}
}
