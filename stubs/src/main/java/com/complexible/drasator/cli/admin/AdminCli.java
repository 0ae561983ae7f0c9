// Stand-in for the Drasator admin command line's binding annotation, not served.
package com.complexible.drasator.cli.admin;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface AdminCli {
}
