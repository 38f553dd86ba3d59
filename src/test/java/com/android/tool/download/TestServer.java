/*
 * Each exchange counts the request, records its Range header, waits on hold if set, then answers
 * with errorStatus and no body, a 206 from the requested offset, or a 200 with the whole body. The
 * fields are volatile or atomic because tests write them while server threads read them.
 */
package com.android.tool.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves body on 127.0.0.1, with ranges, an ETag, and on demand an error status, no ranges or a hold.
 */
class TestServer {
	static final String ETAG = "\"v1\"";
	final byte[] body;
	final AtomicInteger requests = new AtomicInteger();
	volatile int errorStatus;
	volatile boolean ignoreRanges;
	volatile String range;
	volatile CountDownLatch hold;
	private final HttpServer server;

	TestServer(int length) throws IOException {
		body = new byte[length];
		// Seeded by its length, so each size always gives the same body.
		new Random(length).nextBytes(body);
		// Port 0 takes any free port; url reads the chosen one back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	void stop() {
		// Frees any handler still blocked on hold.
		if (hold != null)
			hold.countDown();
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.incrementAndGet();
		range = exchange.getRequestHeaders().getFirst("Range");
		try {
			if (hold != null)
				hold.await();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (errorStatus != 0) {
			exchange.sendResponseHeaders(errorStatus, -1);
			exchange.close();
			return;
		}
		int from = 0;
		exchange.getResponseHeaders().set("ETag", ETAG);
		if (range != null && !ignoreRanges) {
			// Takes the text between bytes= and the final dash: bytes=9000- gives 9000.
			from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
			exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
			// For 9000 of 30000 this reads bytes 9000-29999/30000, and the length sent is 21000.
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			exchange.sendResponseHeaders(206, body.length - from);
		} else
			exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body, from, body.length - from);
		exchange.close();
	}
}
