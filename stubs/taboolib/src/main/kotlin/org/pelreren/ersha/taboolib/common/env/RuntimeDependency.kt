// Stand-in for TabooLib's runtime dependency markers: only markers here, the dependencies come from Maven.
package org.pelreren.ersha.taboolib.common.env

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class RuntimeDependency(val value: String)

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class RuntimeDependencies(vararg val value: RuntimeDependency)
