package com.tellarix.server;

/** The one server replacement of a test run, started before the app's classes load. */
public final class TestServer {
	/**
	 * Made once, when this class loads, and shared by the whole run.
	 */
	public static final StubServer SERVER = StubServer.start();

	static {
		// Static setup runs in text order, so `SERVER` is already set here.
		System.setProperty("xueba.server", SERVER.root());
	}

	private TestServer() {
	}
}
