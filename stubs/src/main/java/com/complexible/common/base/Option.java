// Stand-in for the host's common library (com.complexible.common), not served: only what this project calls.
package com.complexible.common.base;

public final class Option<T> {
    private final String mName;
    private final T mDefaultValue;

    private Option(final String theName, final T theDefaultValue) {
        mName = theName;
        mDefaultValue = theDefaultValue;
    }

    public static <T> Option<T> create(final String theName, final T theDefaultValue) {
        return new Option<>(theName, theDefaultValue);
    }

    public String getName() {
        return mName;
    }

    public T getDefaultValue() {
        return mDefaultValue;
    }
}
