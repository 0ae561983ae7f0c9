/*
 * Runs the admin command line's "server profile" command end to end against one server that
 * startServer launches before any test, with "profiler.enabled" set to true. Each test goes
 * through profile, which captures what the command prints, and checks either that output or a file
 * the command writes under target. The static port is the only shared state: startServer sets it,
 * and every profile call passes it as -p.
 */
package com.drasator.profiler.cli;

import com.complexible.drasator.DrasatorConfiguration;
import com.complexible.drasator.DrasatorServer;
import com.complexible.drasator.cli.admin.DrasatorAdmin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ProfileTest {
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the operating system choose a free port, and the socket closes so the server
        // can bind that number itself.
        try (ServerSocket aSocket = new ServerSocket(0)) {
            port = aSocket.getLocalPort();
        }
        final Properties aProperties = new Properties();
        aProperties.setProperty("profiler.enabled", "true");
        DrasatorServer.start(new DrasatorConfiguration(aProperties), port);
    }

    /**
     * Builds the argument list by splitting on single spaces, so theOptions must not contain
     * quoted or embedded spaces; "-f target/x.txt" gives server, profile, -d, 1, -p, the port, -f,
     * target/x.txt.
     */
    private static String profile(final String theOptions) throws Exception {
        final PrintStream aOut = System.out;
        final ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(aBytes, true));
        try {
            DrasatorAdmin.main(("server profile -d 1 -p " + port + " " + theOptions).split(" "));
        } finally {
            // Restoring in finally keeps System.out redirected only for this call, even when the
            // command throws, as in refusesReverseWithoutSvg.
            System.setOut(aOut);
        }
        return aBytes.toString();
    }

    @Test
    public void writesTextProfileToFile() throws Exception {
        profile("-f target/x.txt");
        assertTrue(Files.readString(Path.of("target/x.txt")).contains("--- Execution profile ---"));
    }

    @Test
    public void writesReversedFlameGraph() throws Exception {
        profile("-f target/x.svg -r");
        assertTrue(Files.readString(Path.of("target/x.svg")).contains("<svg"));
    }

    @Test
    public void listsEvents() throws Exception {
        assertTrue(profile("-le").contains("cpu"));
    }

    /**
     * The exception from the command passes straight out of profile, through its finally block.
     */
    @Test(expected = IllegalArgumentException.class)
    public void refusesReverseWithoutSvg() throws Exception {
        profile("-f target/x.txt -r");
    }
}
