package com.drasator.profiler;

import com.complexible.common.base.Option;

/**
 * Off by default; setting profiler.enabled turns the module on.
 */
public class AsyncProfilerOptions {
    /**
         * Should we enable or disable this module.
         */
        public static final Option<Boolean> ENABLED = Option.create("profiler.enabled",
                                                                    false);
}
