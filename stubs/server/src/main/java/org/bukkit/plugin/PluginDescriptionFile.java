// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): only the members this project calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private String name;
    private String version;
    private String main;
    private final List<String> authors = new ArrayList<>();
    private List<String> depend = new ArrayList<>();
    private List<String> softDepend = new ArrayList<>();
    private List<String> loadBefore = new ArrayList<>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml().load(reader);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml cannot be read as YAML");
        }
        if (!(loaded instanceof Map)) {
            throw new InvalidDescriptionException("plugin.yml is not a map");
        }
        load((Map<?, ?>) loaded);
    }

    @SuppressWarnings("unchecked")
    private void load(Map<?, ?> map) throws InvalidDescriptionException {
        // The name is kept exactly as written; Bukkit checks its characters and turns spaces into
        // underscores, which this stub does not.
        name = required(map, "name");
        version = required(map, "version");
        main = required(map, "main");
        if (map.get("author") != null) {
            authors.add(map.get("author").toString());
        }
        authors.addAll(list(map.get("authors")));
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        loadBefore = list(map.get("loadbefore"));
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> props = new LinkedHashMap<>();
                if (e.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> p : ((Map<?, ?>) e.getValue()).entrySet()) {
                        props.put(p.getKey().toString(), p.getValue());
                    }
                }
                commands.put(e.getKey().toString(), props);
            }
        }
    }

    private static String required(Map<?, ?> map, String key) throws InvalidDescriptionException {
        Object v = map.get(key);
        if (v == null) {
            throw new InvalidDescriptionException(key + " is not defined");
        }
        return v.toString();
    }

    /**
     * A lone scalar becomes a one-item list here, where Bukkit rejects authors, depend, softdepend
     * or loadbefore given as anything but a list as being of the wrong type.
     */
    private static List<String> list(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object o : (Iterable<?>) value) {
                out.add(o.toString());
            }
        } else if (value != null) {
            out.add(value.toString());
        }
        return out;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return Collections.unmodifiableList(authors);
    }

    public List<String> getDepend() {
        return Collections.unmodifiableList(depend);
    }

    public List<String> getSoftDepend() {
        return Collections.unmodifiableList(softDepend);
    }

    public List<String> getLoadBefore() {
        return Collections.unmodifiableList(loadBefore);
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
