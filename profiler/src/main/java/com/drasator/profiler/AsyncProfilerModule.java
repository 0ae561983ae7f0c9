/*
 * Makes the async-profiler native library available and registers it as a JMX MBean when the
 * module is enabled. It first copies the platform-named library out of the classpath into a
 * temporary directory and loads it from that path. If no bundled copy is found, it falls back to
 * the profiler's own default loading. The resulting instance is registered with the platform MBean
 * server. Any failure is only logged, so startup continues without the profiler.
 */
package com.drasator.profiler;

import com.complexible.common.OS;
import com.complexible.drasator.AbstractDrasatorModule;
import com.complexible.drasator.DrasatorConfiguration;
import com.complexible.drasator.DrasatorModule;
import com.google.common.io.MoreFiles;
import com.google.common.io.Resources;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.nio.file.Files;

import javax.management.ObjectName;

import one.profiler.AsyncProfiler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A module for a {@link AsyncProfiler} native library integration.
 *
 *
 */
public class AsyncProfilerModule extends AbstractDrasatorModule  implements DrasatorModule {
    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncProfilerModule.class);

    @Override
    public boolean isEnabled(final DrasatorConfiguration theConfiguration) {
        // The option defaults to false, so the module runs only when profiler.enabled is set.
        return theConfiguration.get(AsyncProfilerOptions.ENABLED);
    }

    @Override
    protected void configure() {
        // UnsatisfiedLinkError is an Error, not an Exception, so the catch lists it separately to
        // also cover a failed native load.
        try {
            if (OS.isWindows()) {
                LOGGER.info("Async-profiler is not available in Windows.");
                return;
            }

           final String libName = OS.isMac() ? "libasyncProfilerMacOSX.so" : "libasyncProfilerLinux.so";
            URL url = AsyncProfilerModule.class.getResource("/" + libName);

            final AsyncProfiler asyncProfiler;
            if (url != null) {
                // extract resources as file on disk.
                File tmpDir = Files.createTempDirectory("async-profiler").toFile();
                tmpDir.deleteOnExit();
                File nativeLibTmpFile = new File(tmpDir, libName);
                // Registered after the directory because deleteOnExit deletes in reverse order, so
                // the file goes first and the directory is empty when its turn comes.
                nativeLibTmpFile.deleteOnExit();
                // Native loading needs a real file path, and a resource inside a jar has none,
                // hence the copy to disk.
                Resources.asByteSource(url).copyTo(MoreFiles.asByteSink(nativeLibTmpFile.toPath()));

                LOGGER.info("Loading async-profiler native lib at tmpPath[{}]", nativeLibTmpFile);

                asyncProfiler = AsyncProfiler.getInstance(nativeLibTmpFile.getAbsolutePath());
            } else {
                LOGGER.info("No native libs found in jar, letting the normal load mechanisms figure it out.");
                asyncProfiler = AsyncProfiler.getInstance();
            }
            ManagementFactory.getPlatformMBeanServer().registerMBean(asyncProfiler, new ObjectName("one.profiler:type=AsyncProfiler"));
        } catch (UnsatisfiedLinkError | Exception e) {
            LOGGER.warn("We failed to load libasyncProfiler. Profile command will not be available.", e);
        }
    }
}
