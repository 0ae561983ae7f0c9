// Stand-in for the Drasator server's configuration, not served: options read from properties.
package com.complexible.drasator;

import com.complexible.common.base.Option;

import java.util.Properties;

public final class DrasatorConfiguration {
    private final Properties mProperties;

    public DrasatorConfiguration(final Properties theProperties) {
        mProperties = theProperties;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(final Option<T> theOption) {
        final String aValue = mProperties.getProperty(theOption.getName());
        if (aValue == null) {
            return theOption.getDefaultValue();
        }
        return (T) (theOption.getDefaultValue() instanceof Boolean ? Boolean.valueOf(aValue) : aValue);
    }
}
