// Stand-in for the Bukkit API (org.bukkit.attribute.Attributable): only the members this project calls.
package org.bukkit.attribute;

public interface Attributable {
    AttributeInstance getAttribute(Attribute attribute);
}
