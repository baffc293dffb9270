package com.example.clientapp;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the Withings stand-in (stubs/withings) once per JVM on a free local port, and points the app at it through the
 * system property withings.host, which also marks it as started for every Robolectric sandbox.
 */
public class WithingsStandIn {

	/** Starts the server unless it runs already (with the key and secret of the first call); returns its base URL. */
	public static synchronized String start(String key, String secret) {
		if (System.getProperty("withings.host") != null)
			return System.getProperty("withings.host");
		try {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			// Gson's jar, from its class file's URL: under Robolectric the class has no code source location.
			String gson = new File(((JarURLConnection) com.google.gson.Gson.class.getResource("Gson.class").openConnection()).getJarFileURL().toURI()).getPath();
			final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", gson,
					"stubs/withings/WithingsServer.java", String.valueOf(port), key, secret)
					.redirectErrorStream(true).redirectOutput(new File("target/withings.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
				try (Socket up = new Socket("127.0.0.1", port)) {
					break;
				} catch (java.io.IOException notYet) {
					if (!server.isAlive() || System.currentTimeMillis() > end)
						throw new IllegalStateException("Withings stand-in did not start, see target/withings.log");
				}
			}
			System.setProperty("withings.host", "http://127.0.0.1:" + port);
			return System.getProperty("withings.host");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives the stand-in readings as the scale and tracker would (the JSON its readings file holds). */
	public static void addReadings(String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("withings.host") + "/stub/readings").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
			if (c.getResponseCode() != 200 || !new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":0"))
				throw new IllegalStateException("readings refused: " + json);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
