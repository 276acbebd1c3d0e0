// Stand-in for TabooLib's library configuration section: the same section as module.configuration's.
package org.pelreren.ersha.taboolib.library.configuration

typealias ConfigurationSection = org.pelreren.ersha.taboolib.module.configuration.ConfigurationSection
