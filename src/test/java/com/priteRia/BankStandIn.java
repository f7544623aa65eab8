package com.priteRia;

import bankserver.Bank;
import bankserver.BankServer;
import java.io.IOException;

/**
 * Test helper: the bank server stand-in (stubs/bankserver), started once per test sandbox on a free port of this
 * machine, with the app's etoken.api.url setting pointed at it. Call {@link #bank()} before the test first reaches
 * ApiClient, which reads the setting once.
 */
public final class BankStandIn {
    private static BankServer server;

    private BankStandIn() {}

    public static synchronized Bank bank() throws IOException {
        if (server == null) {
            server = BankServer.start(0);
            System.setProperty("etoken.api.url", server.baseUrl());
        }
        return server.bank();
    }
}
