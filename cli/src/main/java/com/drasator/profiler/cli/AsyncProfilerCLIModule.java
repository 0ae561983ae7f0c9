/*
 * Contributes the profile command to the administrative CLI through a Guice multibinder, so it
 * joins the other admin commands instead of replacing them, and places it under the "server"
 * group.
 */
package com.drasator.profiler.cli;

import com.complexible.drasator.cli.CLIBinding;
import com.complexible.drasator.cli.CLIModule;
import com.complexible.drasator.cli.admin.AdminCli;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import io.airlift.command.Cli;

import java.util.concurrent.Callable;

public class AsyncProfilerCLIModule extends AbstractModule implements CLIModule {

    @Override
    protected void configure() {
        // The set is keyed by CLIBinding plus the AdminCli qualifier, and Singleton makes one
        // shared binding instance.
        Multibinder.newSetBinder(binder(), CLIBinding.class, AdminCli.class)
                .addBinding()
                .to(AsyncProfilerAdminCLIBinding.class)
                .in(Singleton.class);
    }

    private static final class AsyncProfilerAdminCLIBinding implements CLIBinding {
        @Override
        public void bind(Cli.CliBuilder<Callable<?>> theBuilder) {
            // Running it therefore takes the form "server profile" followed by options.
            theBuilder.withGroup("server")
                    .withCommands(Profile.class);
        }
    }
}
