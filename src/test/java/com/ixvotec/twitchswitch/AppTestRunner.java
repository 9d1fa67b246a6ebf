/*
 * A RobolectricTestRunner that changes one setting of the instrumenting class loader and keeps
 * everything else as the parent builds it.
 */
package com.ixvotec.twitchswitch;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, except that org.apache.http comes from httpclient 4.5 (the app's own
 * library) and not from the partial copy inside android-all, whose SSL classes break https.
 */
public class AppTestRunner extends RobolectricTestRunner {

  public AppTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    // doNotAcquirePackage makes the Robolectric class loader hand org.apache.http to its parent
    // instead of instrumenting its own copy, so the classes on the test classpath are the ones
    // used.
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("org.apache.http")
        .build();
  }
}
