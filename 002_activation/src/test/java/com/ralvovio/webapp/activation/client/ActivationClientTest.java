/*
 * The activation job: ActivationClient sends its key to the licence activation server on this
 * machine, whose stand-in (stubs, started here in its own JVM) refuses every key, and the client
 * gets that refusal as ActivationException_Exception.
 */
package com.ralvovio.webapp.activation.client;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvovio.webapp.activation.service.ActivationException_Exception;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ActivationClientTest {

	@Test
	void theActivationServerRefusesTheKey() throws Exception {
		Path stubs = Path.of("../stubs/target");
		String classpath = stubs.resolve("classes") + File.pathSeparator + Files.readString(stubs.resolve("classpath.txt")).trim();
		Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classpath,
				"com.ralvovio.stubs.activation.ActivationServer").inheritIO().start();
		try {
			for (int i = 0; i < 120 && !wsdlServed(); i++) {
				assertTrue(server.isAlive(), "the stand-in stopped");
				Thread.sleep(500);
			}
			ActivationException_Exception refusal = assertThrows(ActivationException_Exception.class, () -> ActivationClient.main(new String[0]));
			assertTrue(refusal.getMessage().contains("xxxxx-xxxxx-xxxxx-xxxxx-xxxxx"), refusal.getMessage());
		}
		finally {
			server.destroy();
			server.waitFor();
		}
	}

	private static boolean wsdlServed() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8084/services/activation?wsdl").openConnection();
			return connection.getResponseCode() == 200;
		}
		catch (Exception e) {
			return false;
		}
	}
}
