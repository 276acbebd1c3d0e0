package org.pelreren.ersha.api.annotations

/**
 * Marks a String field whose value AnnotationHandle adds as a read key.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class AutoIncreaseKey
