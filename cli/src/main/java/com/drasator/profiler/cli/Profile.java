/*
 * Drives a profiler exposed as a JMX MBean on a remote server, sending it text commands and
 * printing or saving the text it returns. Each call opens a fresh JMX connection, invokes execute
 * with one command string and closes the connection. call either lists the available events, or
 * starts profiling, sleeps for the duration, then stops and writes the result to the console or a
 * file. A shutdown hook stops profiling if the process exits during the sleep, and the
 * profilingStopped flag, guarded by the instance monitor, keeps the hook from sending a second
 * stop after a normal finish.
 */
package com.drasator.profiler.cli;

import com.google.common.io.CharSource;
import com.google.common.io.Files;

import io.airlift.command.Command;
import io.airlift.command.Option;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

@Command(name = "profile", description = "Profile server (CPU, heap allocations, locks)")
public class Profile implements Callable<Void> {

    @Option(name = {"-h", "--host"},
            description = "Drasator database host. Default is localhost.",
            title = "Database Host")
    private String host = "localhost";

    @Option(name = {"-p", "--port"},
            description = "Drasator database JMX port. The default is 5833",
            title = "JMX Port")
    private int port = 5833;

    @Option(name = {"-f", "--file"},
            description = "Result output file. If not provided, the result is dumped in console. " +
                          "If the provided file name has .svg extension, flamegraph is written out, " +
                          "otherwise (and also when the file is not provided) plain text summary+stacks output.")
    private String outputFile;

    @Option(name = {"-r", "--reverse-flamegraph"},
            description = "If the output format is .svg (see -f option), a reserved flamegraph is generated. " +
                          "It's useful to visualize profiling results when some hot 'leaf' methods are called " +
                          "from many different places. Default: false.")
    private boolean reverseFlamegraph;

    @Option(name = {"-d", "--duration"},
            description = "Profiling duration, in seconds. Default is 30 seconds.")
    private int duration = 30;

    @Option(name = {"-e", "--event"},
            description = "Profiling event, one of cpu, alloc, lock, etc. " +
                          "The default is cpu. To list all available options use --listAvailableEvents option")
    private String event = "cpu";

    @Option(name = {"-le", "--listAvailableEvents"},
            description = "An option to list all available profiling events, " +
                          "to specify one with --event option.")
    private boolean listEvents = false;


    /**
     * Written only inside synchronized (this) and read by the shutdown hook under the same lock.
     */
    private boolean profilingStopped = false;

    private boolean isSvgOutputFile() {
        // For example "out.svg" matches but "out.SVG" does not, since endsWith is case-sensitive.
        return outputFile != null && outputFile.endsWith(".svg");
    }

    @Override
    public Void call() throws Exception {
        // Listing returns at once, so nothing is started and the other options are ignored.
        if (listEvents) {
            System.out.println(callProfiler("list"));
            return null;
        }

        // Checked before start so a bad option combination never leaves a session running on the
        // server.
        if (!isSvgOutputFile() && reverseFlamegraph) {
            throw new IllegalArgumentException("--reverse option is supported only for .svg output format");
        }

        // The event is passed verbatim, e.g. -e alloc sends "start,event=alloc".
        System.out.println(callProfiler("start,event=" + event));
        // Registered only after start succeeds, so a failed start adds no hook.
        stopProfilingOnInterruption();

        // 30 seconds becomes 30000 ms, and Ctrl-C during this sleep is what the hook covers.
        Thread.sleep(TimeUnit.SECONDS.toMillis(duration));

        String dumpOptions;
        if (isSvgOutputFile()) {
            dumpOptions = "svg";
            // For example -f out.svg -r sends "stop,svg,reverse".
            if (reverseFlamegraph) dumpOptions += ",reverse";
        } else {
            // text summary, top 200 stacks, and top 200 methods
            dumpOptions = "summary,traces=200,flat=200";
        }
        // If shutdown begins while this block runs, the hook waits for the monitor and then sees
        // the flag set.
        synchronized (this) {
            String result = callProfiler("stop," + dumpOptions);
            if (outputFile == null) {
                System.out.println(result);
            } else {
                // The local variable shadows the field, so this.outputFile still names the string.
                File outputFile = new File(this.outputFile);
                // Any existing file content is replaced, written as UTF-8.
                CharSource.wrap(result).copyTo(Files.asCharSink(outputFile, StandardCharsets.UTF_8));
                System.out.println("Profiling output is in " + outputFile);
            }
            profilingStopped = true;
        }
        return null;
    }

    private void stopProfilingOnInterruption() {
        // Stop profiling on interruption, if it was not yet stopped
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            synchronized (this) {
                if (profilingStopped) return;
                try {
                    // A plain stop with no dump options, and its result is discarded.
                    callProfiler("stop");
                } catch (Exception e) {
                    // A shutdown hook cannot pass an exception on, so it is only printed.
                    e.printStackTrace();
                }
            }
        }));
    }

    private String callProfiler(String command) throws Exception {
        String url = "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi";

        JMXServiceURL serviceUrl = new JMXServiceURL(url);
        // A null environment supplies no credentials, and try-with-resources closes the connection
        // after every command.
        try (JMXConnector jmxConnector = JMXConnectorFactory.connect(serviceUrl, null)) {
            MBeanServerConnection mbeanServerConnection = jmxConnector.getMBeanServerConnection();
            ObjectName asyncProfilerObjectName = new ObjectName("one.profiler:type=AsyncProfiler");
            // The signature array names the single String parameter of execute, and its result is
            // cast to String.
            return (String) mbeanServerConnection.invoke(asyncProfilerObjectName, "execute", new Object[]{command}, new String[]{String.class.getName()});
        }
    }
}
