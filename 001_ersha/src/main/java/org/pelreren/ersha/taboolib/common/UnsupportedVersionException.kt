/*
 * Declares a checked-style exception whose message is always the fixed text "Unsupported version".
 */
package org.pelreren.ersha.taboolib.common

class UnsupportedVersionException : Exception("Unsupported version")
