package com.tellarix.xueba;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import com.tellarix.server.TestServer;

/**
 * Robolectric with the server replacement: the server starts before the app loads, and its classes are
 * shared between the test and the app's sandbox, so a test reads what the server holds.
 */
public class AppRunner extends RobolectricTestRunner {
	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Starts the server before any test or app class loads.
		TestServer.SERVER.root();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Server classes come from the runner's loader, not the sandbox, so the test and the app
		// share one instance and its state.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.tellarix.server").build();
	}
}
