// Stand-in for MythicMobs 4's PlaceholderDouble: only the members this project calls (plain numbers, no placeholders).
package io.lumine.xikage.mythicmobs.skills.placeholders.parsers;

import io.lumine.xikage.mythicmobs.adapters.AbstractEntity;
import io.lumine.xikage.mythicmobs.skills.SkillMetadata;

public class PlaceholderDouble {

    private final double value;

    private PlaceholderDouble(double value) {
        this.value = value;
    }

    /** A number; text that is no number reads as 0. */
    public static PlaceholderDouble of(String text) {
        try {
            return new PlaceholderDouble(Double.parseDouble(text.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return new PlaceholderDouble(0.0);
        }
    }

    public double get(SkillMetadata data, AbstractEntity target) {
        // Ignores both arguments; MythicMobs resolves placeholders against them.
        return value;
    }
}
