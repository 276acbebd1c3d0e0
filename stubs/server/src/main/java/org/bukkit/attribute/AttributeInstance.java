// Stand-in for the Bukkit API (org.bukkit.attribute.AttributeInstance): only the members this project calls.
package org.bukkit.attribute;

import java.util.Collection;

public interface AttributeInstance {
    void setBaseValue(double value);

    /** The live list of modifiers (callers remove from it directly). */
    Collection<AttributeModifier> getModifiers();

    void addModifier(AttributeModifier modifier);

    double getValue();
}
