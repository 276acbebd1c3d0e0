// Shared by the MythicMobs 4 and 5 stand-ins: one skill line of a mob's `Skills:` list, e.g. "attack{v=10} @target ~onAttack 0.5".
package standins.mythic;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Entity;

public final class SkillLine {

    public final String line;
    public final String mechanic;
    /** Arguments inside the braces, keys lower-cased. */
    public final Map<String, String> args = new LinkedHashMap<>();
    /** "@target" by default; "@self"/"@caster" aim at the mob itself. */
    public final String targeter;
    /** "oncombat" (attack or damaged) by default. */
    public final String trigger;
    public final double chance;
    /** The mechanic object a plug-in registered for this line through the load event, or null. */
    public Object registered;
    public boolean resolved;

    private SkillLine(String line, String mechanic, String targeter, String trigger, double chance) {
        this.line = line;
        this.mechanic = mechanic;
        this.targeter = targeter;
        this.trigger = trigger;
        this.chance = chance;
    }

    public static SkillLine parse(String line) {
        String text = line.trim();
        int depth = 0;
        int end = text.length();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            } else if (Character.isWhitespace(c) && depth == 0) {
                end = i;
                break;
            }
        }
        String head = text.substring(0, end);
        String targeter = "@target";
        String trigger = "oncombat";
        double chance = 1.0;
        for (String token : text.substring(end).trim().split("\\s+")) {
            if (token.startsWith("@")) {
                targeter = token.toLowerCase(Locale.ROOT);
            } else if (token.startsWith("~")) {
                trigger = token.substring(1).toLowerCase(Locale.ROOT);
            } else if (!token.isEmpty()) {
                try {
                    chance = Double.parseDouble(token);
                } catch (NumberFormatException ignored) {
                    // other tokens (health modifiers and the like) are not read
                }
            }
        }
        int brace = head.indexOf('{');
        String mechanic = brace < 0 ? head : head.substring(0, brace);
        SkillLine skill = new SkillLine(text, mechanic, targeter, trigger, chance);
        if (brace >= 0) {
            String body = head.substring(brace + 1, head.endsWith("}") ? head.length() - 1 : head.length());
            for (String pair : body.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    skill.args.put(pair.substring(0, eq).trim().toLowerCase(Locale.ROOT), pair.substring(eq + 1).trim());
                }
            }
        }
        return skill;
    }

    /** The first of the keys given on the line, else the default. */
    public String arg(String[] keys, String def) {
        for (String key : keys) {
            String value = args.get(key.toLowerCase(Locale.ROOT));
            if (value != null) {
                return value;
            }
        }
        return def;
    }

    public boolean firesOn(String event) {
        if (trigger.equals(event)) {
            return true;
        }
        return trigger.equals("oncombat") && (event.equals("onattack") || event.equals("ondamaged"));
    }

    /** The entity this line aims at: the caster for @self/@caster, else the entity of the trigger (may be null). */
    public Entity target(Entity caster, Entity other) {
        if (targeter.startsWith("@self") || targeter.startsWith("@caster")) {
            return caster;
        }
        return other;
    }
}
