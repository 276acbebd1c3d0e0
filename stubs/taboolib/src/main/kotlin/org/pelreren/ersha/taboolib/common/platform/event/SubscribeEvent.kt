// Stand-in for TabooLib's @SubscribeEvent: functions of scanned objects become Bukkit event handlers.
package org.pelreren.ersha.taboolib.common.platform.event

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SubscribeEvent(
    val priority: EventPriority = EventPriority.NORMAL,
    val ignoreCancelled: Boolean = false
)
