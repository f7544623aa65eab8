package com.priteRia;

import bankserver.Bank;
import bankserver.BankServer;
import java.io.IOException;

/**
 * Test helper: the bank server stand-in (stubs/bankserver), started once per test sandbox on the port that the
 * build reserved (bank.port), where the app's etoken.api.url setting points (pom.xml, surefire); Retrofit's
 * callbacks come back on the main looper, as on a device.
 */
public final class BankStandIn {
    private static BankServer server;
    /**
     * Read once from the bank.port system property, with 0 as the default; after the first start
     * it holds the port that the server reports.
     */
    private static int port = Integer.getInteger("bank.port", 0);

    private BankStandIn() {}

    public static synchronized Bank bank() throws IOException {
        if (server == null) {
            // Retrofit picks its platform by java.vm.name once: as on a device, its callbacks then come back on the
            // main looper (not on OkHttp's thread).
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                // Loading the class runs its static setup while java.vm.name reads Dalvik; the
                // finally puts the real name back even when loading fails.
                Class.forName("retrofit2.Platform");
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            } finally {
                System.setProperty("java.vm.name", vm);
            }
            server = BankServer.start(port);
            // Keeping the reported port lets a restart after offline bind the same port, so the
            // etoken.api.url set below still points at the server.
            port = java.net.URI.create(server.baseUrl()).getPort();
            System.setProperty("etoken.api.url", server.baseUrl());
        }
        return server.bank();
    }

    /** Takes the stand-in off the network (no answer at all); the next {@link #bank()} brings a new, empty one back on the same port. */
    public static synchronized void offline() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
