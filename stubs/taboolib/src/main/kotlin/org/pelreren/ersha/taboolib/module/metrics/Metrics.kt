// Stand-in for TabooLib's bStats Metrics: the statistics server can't be reached, so nothing is sent.
package org.pelreren.ersha.taboolib.module.metrics

import org.pelreren.ersha.taboolib.common.platform.Platform

@Suppress("unused")
class Metrics(val serviceId: Int, val pluginVersion: String, val platform: Platform)
