// Stand-in for TabooLib's bStats Metrics: the statistics server can't be reached, so nothing is sent.
package org.pelreren.ersha.taboolib.module.metrics

import org.pelreren.ersha.taboolib.common.platform.Platform

/**
 * All three arguments are ignored; TabooLib's Metrics reports to bStats under serviceId.
 */
@Suppress("unused")
class Metrics(serviceId: Int, pluginVersion: String, platform: Platform)
