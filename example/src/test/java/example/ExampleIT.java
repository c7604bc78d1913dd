/*
 * Integration tests that launch the example program in a separate JVM through a launcher class,
 * send raw HTTP/1.0 requests over sockets and assert on the full response text. One shared
 * instance, started before all tests and stopped after them, serves the tests that need default
 * settings. Tests that need other system properties or environment variables start their own
 * Launched and stop it in a finally block. Launched picks a free port, waits until the process log
 * shows a start message, and reads the same log back when stopping.
 */
package example;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.startsWith;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the program as the README does and tries each feature over HTTP on 127.0.0.1.
 */
public class ExampleIT {

	/**
	 * Basic credentials for user alice with password secret, which the hello tests expect to be
	 * admitted.
	 */
	private static final String ALICE = "Authorization: Basic " + base64("alice:secret");
	private static Launched example;

	@BeforeClass
	public static void startExample() throws Exception {
		example = new Launched(Collections.<String, String> emptyMap());
	}

	@AfterClass
	public static void stopExample() throws Exception {
		example.stop();
	}

	@Test
	public void providerComponentCreatesTheConfiguredApplication() throws Exception {
		final String response = example.request("GET", "/example/hello");
		// Without an Authorization header the request is refused with 401 and a Basic challenge
		// that names the realm, so the application was created with its configured security
		// settings.
		assertThat(response, startsWith("HTTP/1.1 401"));
		assertThat(response, containsString("WWW-Authenticate: Basic realm=\"Example Realm\""));
	}

	@Test
	public void annotatedServletAndFilterAreRegistered() throws Exception {
		final String response = example.request("GET", "/example/hello", ALICE);
		assertThat(response, startsWith("HTTP/1.1 200"));
		// The filter header and the servlet greeting both appear, so the annotated classes were
		// found and registered under /example.
		assertThat(response, containsString("X-Example-Filter: passed"));
		assertThat(response, containsString("Hello alice"));
	}

	@Test
	public void bundlePagesAreServed() throws Exception {
		final String response = example.request("GET", "/example/web/index.html", ALICE);
		assertThat(response, startsWith("HTTP/1.1 200"));
		assertThat(response, containsString("Example page"));
		// an application with only the development mode folder finds nothing outside that mode
		assertThat(example.request("GET", "/docroot/index.html"), startsWith("HTTP/1.1 404"));
	}

	@Test
	public void basicLoginSetsTheSecurityContext() throws Exception {
		assertThat(example.request("GET", "/example/hello", ALICE), containsString("Hello alice (principal alice, admin: true, auth: BASIC)"));
		// Role membership differs per user: alice is admin and bob is not, with the same password.
		assertThat(example.request("GET", "/example/hello", "Authorization: Basic " + base64("bob:secret")), containsString("Hello bob (principal bob, admin: false"));
	}

	@Test
	public void securityRefusesOrAnswersWithoutPassingOn() throws Exception {
		// An XMLHttpRequest gets 401 without a WWW-Authenticate challenge, so a browser does not
		// pop up its login dialog.
		final String xhr = example.request("GET", "/example/hello", "X-Requested-With: XMLHttpRequest");
		assertThat(xhr, startsWith("HTTP/1.1 401"));
		assertThat(xhr, not(containsString("WWW-Authenticate")));
		// The CORS preflight is answered by echoing the origin, method and headers. The absent
		// filter header shows that it never reached the application's filter.
		final String preflight = example.request("OPTIONS", "/example/hello", "Origin: http://a.test", "Access-Control-Request-Method: PUT", "Access-Control-Request-Headers: X-Foo");
		assertThat(preflight, startsWith("HTTP/1.1 200"));
		assertThat(preflight, containsString("Access-Control-Allow-Origin: http://a.test"));
		assertThat(preflight, containsString("Access-Control-Allow-Methods: PUT"));
		assertThat(preflight, containsString("Access-Control-Allow-Headers: X-Foo"));
		assertThat(preflight, not(containsString("X-Example-Filter")));
		// A wrong password, a non-Basic scheme and a credential without a colon must each be
		// refused.
		for (final String authorization : Arrays.asList("Basic " + base64("alice:wrong"), "Bearer " + base64("alice:secret"), "Basic " + base64("alice"))) {
			assertThat(authorization, example.request("GET", "/example/hello", "Authorization: " + authorization), startsWith("HTTP/1.1 401"));
		}
	}

	@Test
	public void onlyIncludedConfiguratorsRunAndBundlesStartAndStop() throws Exception {
		// The example. prefix matches the application id, so the application sees
		// gyrex.included.configurators. With only the static resource configurator included,
		// bundle pages are served, but the annotated servlet is not registered and /hello gives
		// 404.
		final Launched launched = new Launched(Collections.<String, String> emptyMap(), "-Dexample.gyrex.included.configurators=org.eclipse.gyrex.http.jetty.configurator.internal.StaticResourceConfigurator");
		try {
			assertThat(launched.request("GET", "/example/web/index.html", ALICE), startsWith("HTTP/1.1 200"));
			assertThat(launched.request("GET", "/example/hello", ALICE), startsWith("HTTP/1.1 404"));
		} finally {
			// The launcher log must show the bundles stopping without any FAILED line.
			final String output = launched.stop();
			assertThat(output, containsString("stopped"));
			assertFalse(output, output.contains("FAILED"));
		}
	}

	@Test
	public void staticFolderWinsOverBundleAndKeepsToItself() throws Exception {
		final Path folder = Files.createTempDirectory("static");
		Files.write(folder.resolve("static.txt"), "static file".getBytes(ISO_8859_1));
		// A symbolic link to a file outside the static folder must not be served, so the request
		// for it has to give 404.
		Files.createSymbolicLink(folder.resolve("link.txt"), Files.createTempFile("outside", ".txt"));
		final Launched launched = new Launched(Collections.<String, String> emptyMap(), "-Dexample.resource.staticResourcePath=" + folder);
		try {
			assertThat(launched.request("GET", "/example/web/static.txt", ALICE), containsString("static file"));
			// Once a static folder is set, pages inside the bundle such as index.html are no
			// longer found.
			assertThat(launched.request("GET", "/example/web/index.html", ALICE), startsWith("HTTP/1.1 404"));
			assertThat(launched.request("GET", "/example/web/link.txt", ALICE), startsWith("HTTP/1.1 404"));
		} finally {
			launched.stop();
		}
	}

	@Test
	public void devModeFolderWinsAndLocalScanFindsTheServlet() throws Exception {
		final Path devFolder = Files.createTempDirectory("dev");
		Files.write(devFolder.resolve("dev.txt"), "dev file".getBytes(ISO_8859_1));
		final Path staticFolder = Files.createTempDirectory("static");
		Files.write(staticFolder.resolve("static.txt"), "static file".getBytes(ISO_8859_1));
		// osgi.dev=true with devModeDocRootEnvVar names DOCROOT as the variable holding the dev
		// folder, which takes priority over the static folder. Local scan mode restricts scanning
		// to the bundle's own classes, yet the servlet is still found.
		final Launched launched = new Launched(Collections.singletonMap("DOCROOT", devFolder.toString()), "-Dosgi.dev=true", "-Dexample.resource.devModeDocRootEnvVar=DOCROOT", "-Dexample.resource.staticResourcePath=" + staticFolder, "-Dexample.gyrex.bundle.scanner.local.mode=true");
		try {
			assertThat(launched.request("GET", "/example/web/dev.txt", ALICE), containsString("dev file"));
			assertThat(launched.request("GET", "/example/web/static.txt", ALICE), startsWith("HTTP/1.1 404"));
			assertThat(launched.request("GET", "/example/hello", ALICE), containsString("Hello alice"));
			// In dev mode the dev folder is also served at /docroot without credentials, unlike
			// the 404 that bundlePagesAreServed gets without dev mode.
			assertThat(launched.request("GET", "/docroot/dev.txt"), containsString("dev file"));
		} finally {
			launched.stop();
		}
	}

	private static String base64(final String text) {
		// ISO-8859-1 turns each character of these ASCII credentials into exactly one byte.
		return Base64.getEncoder().encodeToString(text.getBytes(ISO_8859_1));
	}

	/**
	 * The program, started from the project's root with the README's command.
	 */
	private static final class Launched {

		private final Process process;
		private final Path log = Files.createTempFile("launcher", ".log");
		private final int port;

		Launched(final Map<String, String> environment, final String... properties) throws Exception {
			// Binding to port 0 lets the system choose a free port, which is read and released so
			// the launched program can bind it through gyrex.http.port.
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			final List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.security.auth.login.config=example/jaas.config", "-Dgyrex.http.port=" + port));
			command.addAll(Arrays.asList(properties));
			// The classpath wildcard takes every jar in the framework folder. The launcher
			// receives the bundle folder and the example jar as its arguments.
			command.addAll(Arrays.asList("-cp", "example/target/framework/*", "org.eclipse.gyrex.stubs.Launcher", "example/target/bundles", "example/target/example.jar"));
			// Relative paths are resolved from the parent of the test's working directory.
			// Standard output and error both go into the log file, which output() reads.
			final ProcessBuilder builder = new ProcessBuilder(command).directory(new File("..")).redirectErrorStream(true).redirectOutput(log.toFile());
			builder.environment().putAll(environment);
			process = builder.start();
			// Polls the log every 100 ms for up to 60 seconds and fails early, with the log so
			// far, if the process exits.
			final long deadline = System.currentTimeMillis() + 60000;
			while (!output().contains("started ")) {
				assertTrue("not started: " + output(), process.isAlive() && (System.currentTimeMillis() < deadline));
				Thread.sleep(100);
			}
			// The start message must report 0 failed.
			assertThat(output(), containsString(", 0 failed"));
		}

		String output() throws IOException {
			return new String(Files.readAllBytes(log), ISO_8859_1);
		}

		String request(final String method, final String path, final String... headers) throws IOException {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				// HTTP/1.0 makes the server close the connection after its response, so reading to
				// the end of the stream gets the whole response.
				final StringBuilder request = new StringBuilder(method + " " + path + " HTTP/1.0\r\n");
				for (final String header : headers) {
					request.append(header).append("\r\n");
				}
				socket.getOutputStream().write(request.append("\r\n").toString().getBytes(ISO_8859_1));
				try (Scanner in = new Scanner(socket.getInputStream(), "ISO-8859-1")) {
					// The \A delimiter matches only at the start of input, so next() returns the
					// whole stream as one token.
					return in.useDelimiter("\\A").next();
				}
			}
		}

		String stop() throws Exception {
			// destroy() asks the process to end. waitFor fails the test if the process has not
			// exited within 30 seconds.
			process.destroy();
			assertTrue(process.waitFor(30, TimeUnit.SECONDS));
			return output();
		}
	}
}
