// Stand-in for the Bukkit API (org.bukkit.attribute.AttributeInstance): only the members this project calls.
package org.bukkit.attribute;

import java.util.Collection;

public interface AttributeInstance {
    Attribute getAttribute();

    double getBaseValue();

    void setBaseValue(double value);

    /** The live list of modifiers (callers remove from it directly). */
    Collection<AttributeModifier> getModifiers();

    void addModifier(AttributeModifier modifier);

    void removeModifier(AttributeModifier modifier);

    double getValue();

    double getDefaultValue();
}
