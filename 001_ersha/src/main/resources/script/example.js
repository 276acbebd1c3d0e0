// An example script attribute: lore "附加伤害: 5" adds 5 to the attack's damage.
var priority = 12;
var combatPower = 1.0;
var attributeName = "附加伤害";
var attributeType = "ATTACK";
var placeholder = "extra_damage";

function onLoad(attr) {
    return attr;
}

function runAttack(attr, attacker, entity) {
    attr.addDamage(attacker, attr.getRandomValue(attacker));
    return true;
}

function runDefense(attr, entity, killer) {
    return true;
}

function run(attr, entity) {
    return true;
}
