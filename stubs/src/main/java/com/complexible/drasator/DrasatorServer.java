// Stand-in for the Drasator server, not served: it hosts the enabled modules and serves JMX, nothing more.
package com.complexible.drasator;

import com.google.inject.Guice;

import java.io.FileReader;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public final class DrasatorServer {
    public static void main(final String[] theArgs) throws Exception {
        final Properties aProperties = new Properties();
        try (Reader aReader = new FileReader(theArgs[0])) {
            aProperties.load(aReader);
        }
        final int aPort = theArgs.length > 1 ? Integer.parseInt(theArgs[1]) : 5833;
        start(new DrasatorConfiguration(aProperties), aPort);
        System.out.println("Drasator server runs, JMX on localhost:" + aPort);
        Thread.currentThread().join();
    }

    public static void start(final DrasatorConfiguration theConfiguration, final int theJmxPort) throws Exception {
        Guice.createInjector(ServiceLoader.load(DrasatorModule.class).stream().map(ServiceLoader.Provider::get)
                                          .filter(aModule -> aModule.isEnabled(theConfiguration)).collect(Collectors.toList()));
        LocateRegistry.createRegistry(theJmxPort);
        JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + theJmxPort + "/jmxrmi"),
                                                        null, ManagementFactory.getPlatformMBeanServer()).start();
    }
}
