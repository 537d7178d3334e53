package com.valrato;

import com.valrato.stubs.StubServer;

/**
 * Starts the replacement server with stubs/data.json on a free port and points the app's
 * valrato.server and valrato.social at it: TestServer.start() in @Before, TestServer.stop() in
 * @After.
 */
public class TestServer {

	private static StubServer server;

	public static StubServer start() {
		return start("stubs/data.json");
	}

	public static StubServer start(String dataJsonPath) {
		server = new StubServer(dataJsonPath);
		int port = server.start(0);
		System.setProperty("valrato.server", "http://localhost:" + port + "/");
		System.setProperty("valrato.social", "http://localhost:" + port + "/social/");
		return server;
	}

	public static void stop() {
		if (server != null)
			server.stop();
		server = null;
	}
}
