// Stand-in for TabooLib's PlatformExecutor service: the scheduled task handed to submitted blocks.
package org.pelreren.ersha.taboolib.common.platform.service

interface PlatformExecutor {

    /** A scheduled task; the submitted block runs with it as receiver. */
    interface PlatformTask
}
