// Stand-in for TabooLib's @Awake and @SkipTo: functions of scanned objects run at a lifecycle step.
package org.pelreren.ersha.taboolib.common.platform

import org.pelreren.ersha.taboolib.common.LifeCycle

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Awake(val value: LifeCycle = LifeCycle.ENABLE)

/** The class is left alone (its @Awake functions are not run) at the lifecycle steps before [value]. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class SkipTo(val value: LifeCycle)
