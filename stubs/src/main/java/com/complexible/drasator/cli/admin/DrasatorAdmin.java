// Stand-in for the Drasator admin command line, not served: it runs the commands that CLI modules bind.
package com.complexible.drasator.cli.admin;

import com.complexible.drasator.cli.CLIBinding;
import com.complexible.drasator.cli.CLIModule;
import com.google.inject.Guice;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import io.airlift.command.Cli;
import io.airlift.command.Help;

import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.Callable;

public final class DrasatorAdmin {
    public static void main(final String[] theArgs) throws Exception {
        final Set<CLIBinding> aBindings = Guice.createInjector(ServiceLoader.load(CLIModule.class))
                                               .getInstance(Key.get(new TypeLiteral<Set<CLIBinding>>() {}, AdminCli.class));
        final Cli.CliBuilder<Callable<?>> aBuilder = Cli.<Callable<?>>builder("drasator-admin").withDefaultCommand(Help.class);
        aBuilder.withGroup("server").withDefaultCommand(Help.class);
        aBindings.forEach(aBinding -> aBinding.bind(aBuilder));
        aBuilder.build().parse(theArgs).call();
    }
}
