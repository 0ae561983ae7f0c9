// Stand-in for the Drasator command line's binding type, not served.
package com.complexible.drasator.cli;

import io.airlift.command.Cli;

import java.util.concurrent.Callable;

public interface CLIBinding {
    void bind(Cli.CliBuilder<Callable<?>> theBuilder);
}
