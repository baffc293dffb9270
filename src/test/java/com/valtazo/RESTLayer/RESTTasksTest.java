/*
 * Calls RESTTasks.sendRequestToServer directly and synchronously, with no callback, against a
 * local JDK HttpServer or a closed port. It checks how failures appear in the Response: an error
 * status keeps its code and body, and a refused connection gets status -1.
 */
package com.valtazo.RESTLayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valtazo.RESTLayer.marshalling.model.Link;
import com.valtazo.RESTLayer.marshalling.model.Methods;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RESTTasksTest {

	private static Request get(String href) {
		Link link = new Link();
		link.setHref(href);
		link.setMethod(Methods.GET);
		Request request = new Request();
		request.setLink(link);
		return request;
	}

	@Test
	public void serverErrorBecomesHTTPExceptionWithStatusAndMessage() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress when building the
		// request.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "No such user".getBytes("UTF-8");
			exchange.sendResponseHeaders(404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Response response = RESTTasks.getInstance().sendRequestToServer(
					get("http://127.0.0.1:" + server.getAddress().getPort() + "/users/1"));
			assertTrue(response.hasHTTPException());
			assertEquals(404, response.getException().getStatusCode());
			assertEquals("No such user", response.getException().getErrorMessage());
		} finally {
			// Stopped in finally so a failing assertion does not leave the server bound.
			server.stop(0);
		}
	}

	@Test
	public void refusedConnectionIsMinusOne() throws Exception {
		int port;
		// Opening and closing a ServerSocket on port 0 yields a port that was just free, so
		// nothing listens there and the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Response response = RESTTasks.getInstance().sendRequestToServer(get("http://127.0.0.1:" + port + "/"));
		// A refused connection has no HTTP status, and the client reports it as -1.
		assertEquals(-1, response.getException().getStatusCode());
	}
}
