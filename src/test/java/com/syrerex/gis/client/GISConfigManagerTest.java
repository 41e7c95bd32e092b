/*
 * Checks that GISConfigManager reads the test settings and signs the server URL with the token's
 * own timestamp. It also checks that every setting keeps its default when the settings file cannot
 * be found.
 */
package com.syrerex.gis.client;

import static org.junit.Assert.assertEquals;

import com.syrerex.gis.client.token.Token;
import com.syrerex.gis.client.token.TokenUtil;
import java.net.URL;
import java.net.URLClassLoader;
import org.junit.Test;

public class GISConfigManagerTest {

	@Test
	public void readsSettingsAndSignsTheUrlWithTheTokenTimestamp() {
		GISConfigManager manager = GISConfigManager.getInstance();
		assertEquals("testApp", manager.getAppCode());
		assertEquals(2000, manager.getTokenValidTime());

		// MD5 of "testApp" + "testSecurityCode" + "1", as the server computes it
		assertEquals("d1afade25d4e49eada412ae6025280ec", TokenUtil.createToken("testApp", "testSecurityCode", "1"));
		Token token = manager.createToken();
		// The signature must use the same timestamp the token stores, since the server recomputes
		// it from the URL's timestamp.
		assertEquals(TokenUtil.createToken("testApp", "testSecurityCode", String.valueOf(token.getTimestamp())), token.getToken());
		assertEquals("http://localhost:18765/testGisServer/gis.cell?token=" + token.getToken() + "&appCode=testApp&timestamp="
				+ token.getTimestamp(), manager.getServerRootUrl(token));
	}

	@Test
	public void withoutTheSettingsFileEachSettingKeepsItsDefault() throws Exception {
		URL classes = GISConfigManager.class.getProtectionDomain().getCodeSource().getLocation();
		// The null parent stops delegation to the test's loader, so the manager class and its
		// singleton are created afresh. getResource then hides only the settings file.
		ClassLoader withoutSettings = new URLClassLoader(new URL[] { classes }, null) {
			@Override
			public URL getResource(String name) {
				return "gisServerConfig.properties".equals(name) ? null : super.getResource(name);
			}
		};
		Class<?> managerClass = withoutSettings.loadClass(GISConfigManager.class.getName());
		// Reflection is needed because this class is distinct from the GISConfigManager compiled
		// into the test.
		Object manager = managerClass.getMethod("getInstance").invoke(null);
		assertEquals("default", managerClass.getMethod("getAppCode").invoke(manager));
		assertEquals(300000L, managerClass.getMethod("getTokenValidTime").invoke(manager));
	}
}
