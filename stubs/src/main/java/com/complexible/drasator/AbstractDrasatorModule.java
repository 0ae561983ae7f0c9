// Stand-in for the Drasator server's module base class, not served.
package com.complexible.drasator;

import com.google.inject.AbstractModule;

public abstract class AbstractDrasatorModule extends AbstractModule implements DrasatorModule {
}
