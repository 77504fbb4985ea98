package com.example.stub;

import com.sun.net.httpserver.HttpsServer;
import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Surefire listener: starts the backend stand-in once per test JVM, before any Robolectric sandbox
 * exists (so before Conscrypt becomes security provider #1), and stops it at the end.
 */
public class StubServerListener extends RunListener {
    private HttpsServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = StubServer.start(System.getProperty("stub.keystore"), "changeit", 443);
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) server.stop(0);
    }
}
