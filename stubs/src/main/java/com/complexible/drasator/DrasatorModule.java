// Stand-in for the Drasator server's module type, not served: only what this project calls.
package com.complexible.drasator;

import com.google.inject.Module;

public interface DrasatorModule extends Module {
    boolean isEnabled(DrasatorConfiguration theConfiguration);
}
