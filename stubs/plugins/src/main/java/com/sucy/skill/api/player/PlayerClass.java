// Stand-in for SkillAPI's PlayerClass (a player's class and its progress): only the members this project calls.
package com.sucy.skill.api.player;

public class PlayerClass {

    private final String name;
    private final int level;
    private double exp;

    PlayerClass(String name, int level, double exp) {
        this.name = name;
        this.level = level;
        this.exp = exp;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public double getExp() {
        return exp;
    }

    void addExp(double amount) {
        exp += amount;
    }
}
