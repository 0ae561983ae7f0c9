// Stand-in for the Drasator command line's module type, not served.
package com.complexible.drasator.cli;

import com.google.inject.Module;

public interface CLIModule extends Module {
}
