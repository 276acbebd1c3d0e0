package org.pelreren.ersha.api.annotations

/**
 * Marks a component class that AnnotationHandle instantiates and registers at start.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class AutoRegister
