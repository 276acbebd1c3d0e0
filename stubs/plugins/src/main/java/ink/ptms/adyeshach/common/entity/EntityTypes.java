// Stand-in for Adyeshach's EntityTypes: the types this project and the stand-in's npc files use.
package ink.ptms.adyeshach.common.entity;

/**
 * This stub has three types; Adyeshach's own enum has many more.
 */
public enum EntityTypes {
    PLAYER,
    VILLAGER,
    ZOMBIE
}
