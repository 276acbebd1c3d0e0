// Stand-in for MythicMobs 5's PlaceholderDouble: only the members this project calls (plain numbers, no placeholders).
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;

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

    /**
     * Both arguments are ignored; MythicMobs resolves placeholders against them.
     */
    public double get(SkillMetadata data, AbstractEntity target) {
        return value;
    }
}
