/*
 * An attack attribute that AttributePlus registers through @AutoRegister. On each attack it adds
 * the attacker's random value for 附属伤害 to the damage and returns true.
 */
package org.pelreren.ersha.example;

import org.bukkit.entity.LivingEntity;
import org.pelreren.ersha.api.annotations.AutoRegister;
import org.pelreren.ersha.api.component.SubAttribute;
import org.pelreren.ersha.attribute.enums.AttributeType;

/** The example's own attribute: lore "附属伤害: 5" adds 5 to the attack's damage. */
@AutoRegister
public final class AddonDamage extends SubAttribute {

    public AddonDamage() {
        super(13, 1.0, "附属伤害", AttributeType.ATTACK, "addon_damage");
    }

    @Override
    public boolean runAttack(LivingEntity attacker, LivingEntity entity) {
        addDamage(attacker, getRandomValue(attacker).doubleValue());
        return true;
    }
}
