// Stand-in for CraftBukkit (org.bukkit.craftbukkit.v1_12_R1.attribute.CraftAttributeInstance): only the members this project calls.
package org.bukkit.craftbukkit.v1_12_R1.attribute;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

/** Value = (base + sum of ADD_NUMBER) * (1 + sum of ADD_SCALAR) * product of (1 + MULTIPLY_SCALAR_1). */
public class CraftAttributeInstance implements AttributeInstance {
    private final Attribute attribute;
    private final double defaultValue;
    private double base;
    private final Collection<AttributeModifier> modifiers = new CopyOnWriteArrayList<>();

    public CraftAttributeInstance(Attribute attribute, double defaultValue) {
        this.attribute = attribute;
        this.defaultValue = defaultValue;
        this.base = defaultValue;
    }

    @Override
    public void setBaseValue(double value) {
        this.base = value;
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        // The live list is returned; CraftBukkit returns a fresh copy.
        return modifiers;
    }

    @Override
    public void addModifier(AttributeModifier modifier) {
        if (modifiers.contains(modifier)) {
            throw new IllegalArgumentException("This attribute has that modifier already");
        }
        modifiers.add(modifier);
    }

    @Override
    public double getValue() {
        double v = base;
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) {
                v += m.getAmount();
            }
        }
        double scalar = 1;
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) {
                scalar += m.getAmount();
            }
        }
        v *= scalar;
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) {
                v *= 1 + m.getAmount();
            }
        }
        // The result is not clamped; in vanilla, a ranged attribute's value is clamped to its
        // bounds.
        return v;
    }
}
