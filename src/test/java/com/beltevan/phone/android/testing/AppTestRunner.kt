/*
 * Gives each test method its own Robolectric sandbox, so singletons the app set up in one test
 * never reach the next.
 */
package com.beltevan.phone.android.testing

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Runs each test in a sandbox of its own, as a new process of the app: the app keeps its state in
 * singletons that its Application sets up once.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration {
        // The excluded name is built from the test's class and method, so no two methods get equal
        // configurations and Robolectric does not reuse one sandbox between them.
        return InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("sandbox." + method.declaringClass.name + "." + method.name)
            .build()
    }
}
