/*
 * Runtime-retained qualifier that marks the Context binding holding the application object.
 */
package com.ixvotec.twitchswitch.modules;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForApplication {}
