package com.example.clientapp;

import android.content.Context;

import com.valtazo.RESTLayer.cache.persistence.Settings;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

/**
 * Starts the aggregator stand-in (stubs/aggregator) once per JVM on a free local port, and points the app at it.
 */
public class AggregatorStandIn {

	/** Starts the server unless it runs already; returns its entry point URL. */
	public static synchronized String start() {
		// A system property, not a field: each Robolectric sandbox loads this class anew.
		String entryPoint = System.getProperty("aggregator.entryPoint");
		if (entryPoint != null)
			return entryPoint;
		try {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			// The sandbox's own copy of Gson has no code source; the system class loader's has.
			Class<?> gsonClass = ClassLoader.getSystemClassLoader().loadClass(com.google.gson.Gson.class.getName());
			String gson = new File(gsonClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", gson,
					"stubs/aggregator/AggregatorServer.java", String.valueOf(port), "stubs/aggregator/conditions.json")
					.redirectErrorStream(true).redirectOutput(new File("target/aggregator.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			String url = "http://127.0.0.1:" + port + "/";
			for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					if (c.getResponseCode() == 200)
						break;
				} catch (java.io.IOException notYet) {
					if (!server.isAlive() || System.currentTimeMillis() > end)
						throw new IllegalStateException("aggregator stand-in did not start, see target/aggregator.log");
				}
			}
			System.setProperty("aggregator.entryPoint", url);
			return url;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the server and stores its entry point as the app's AG_ENTRY_POINT setting. */
	public static void use(Context ctx) {
		new Settings(ctx).newSetting("AG_ENTRY_POINT", start(), "");
	}
}
