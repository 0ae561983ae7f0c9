/*
 * Checks over JMX that the "one.profiler:type=AsyncProfiler" MBean exists only when
 * "profiler.enabled" is true. startServer starts a new server on a fresh free port with the given
 * properties and returns a remote connection to that server, so each call gives a separate server.
 * The test first expects the name to be missing with empty properties, then calls the MBean's
 * execute operation with "list" on an enabled server and expects cpu among the events.
 */
package com.drasator.profiler;

import com.complexible.drasator.DrasatorConfiguration;
import com.complexible.drasator.DrasatorServer;

import java.net.ServerSocket;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AsyncProfilerModuleTest {
    private static MBeanServerConnection startServer(final Properties theProperties) throws Exception {
        final int aPort;
        try (ServerSocket aSocket = new ServerSocket(0)) {
            aPort = aSocket.getLocalPort();
        }
        DrasatorServer.start(new DrasatorConfiguration(theProperties), aPort);
        // The URL looks up the connector in an RMI registry on localhost at the same port handed
        // to start, so the server must serve JMX there.
        return JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + aPort + "/jmxrmi"))
                                  .getMBeanServerConnection();
    }

    @Test
    public void registersTheProfilerMBeanOnlyWhenEnabled() throws Exception {
        final ObjectName aName = new ObjectName("one.profiler:type=AsyncProfiler");
        assertFalse(startServer(new Properties()).isRegistered(aName));

        final Properties aProperties = new Properties();
        aProperties.setProperty("profiler.enabled", "true");
        // invoke needs the parameter type names alongside the arguments; the one String entry
        // matches the single "list" argument.
        final Object aEvents = startServer(aProperties).invoke(aName, "execute", new Object[]{"list"}, new String[]{String.class.getName()});
        assertTrue(aEvents.toString().contains("cpu"));
    }
}
