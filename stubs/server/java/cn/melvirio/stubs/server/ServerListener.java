/*
 * Stand-in for the driver web service, test side: surefire's run listener that starts DriverServer on
 * port 80 before the tests (unless something already listens there) and stops it after them.
 */
package cn.melvirio.stubs.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class ServerListener extends RunListener {
	private DriverServer server;

	@Override
	public void testRunStarted(Description description) {
		if (server == null && !listening(80)) {
			server = DriverServer.start(80);
		}
	}

	@Override
	public void testRunFinished(Result result) {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(DriverServer.ADDRESS, port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
