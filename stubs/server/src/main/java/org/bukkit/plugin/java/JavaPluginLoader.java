// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPluginLoader): only the members this project calls.
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import org.bukkit.Server;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Loads a plug-in from a jar or a classes directory, reading plugin.yml directly from that file. */
public final class JavaPluginLoader {
    private final Server server;
    private final Map<String, PluginClassLoader> loaders = new ConcurrentHashMap<>();

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /** A file's bytes from a jar or a directory (read whole), or null when absent. */
    static InputStream openEntry(File root, String path) {
        try {
            // Bukkit's loader reads only jar files; a classes directory works only in this stub.
            if (root.isDirectory()) {
                File f = new File(root, path);
                return f.isFile() ? new FileInputStream(f) : null;
            }
            try (JarFile jar = new JarFile(root)) {
                JarEntry entry = jar.getJarEntry(path);
                if (entry == null) {
                    return null;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    return new ByteArrayInputStream(in.readAllBytes());
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Bukkit reads plugin.yml from the jar's root only; choosing the path inside is this stub's
     * own.
     */
    public PluginDescriptionFile getPluginDescription(File file, String descriptionPath) throws InvalidDescriptionException {
        InputStream in = openEntry(file, descriptionPath);
        if (in == null) {
            throw new InvalidDescriptionException("No " + descriptionPath + " is packed in " + file);
        }
        try (InputStream stream = in) {
            return new PluginDescriptionFile(stream);
        } catch (IOException e) {
            throw new InvalidDescriptionException(e, "Cannot read " + descriptionPath + " of " + file);
        }
    }

    public Plugin loadPlugin(File file, PluginDescriptionFile description, File dataFolder) throws InvalidPluginException {
        if (dataFolder.exists() && !dataFolder.isDirectory()) {
            throw new InvalidPluginException("The data folder of " + description.getFullName() + ", " + dataFolder
                    + ", is a file");
        }
        try {
            PluginClassLoader loader = new PluginClassLoader(file.toURI().toURL(), loaders);
            Class<?> main = Class.forName(description.getMain(), true, loader);
            if (!JavaPlugin.class.isAssignableFrom(main)) {
                throw new InvalidPluginException("The main of plugin.yml, " + description.getMain() + ", is no JavaPlugin");
            }
            JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
            plugin.init(server, description, dataFolder, file, loader);
            loaders.put(description.getName(), loader);
            return plugin;
        } catch (InvalidPluginException e) {
            throw e;
        } catch (ClassNotFoundException e) {
            throw new InvalidPluginException("The main class " + description.getMain() + " is not in the jar", e);
        } catch (Throwable e) {
            throw new InvalidPluginException("Cannot create " + description.getFullName(), e);
        }
    }

    /**
     * Bukkit's loader catches a failing onEnable itself, logs it and then fires PluginEnableEvent;
     * this one lets the exception reach the manager and fires nothing.
     */
    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } finally {
            PluginClassLoader loader = loaders.remove(plugin.getName());
            if (loader != null) {
                try {
                    loader.close();
                } catch (IOException ignored) {
                    // closing the class loader only frees the file
                }
            }
        }
    }

    /** A plug-in's classes: the server's, then its own jar's, then those of the other loaded plug-ins' jars. */
    private static final class PluginClassLoader extends URLClassLoader {
        static {
            registerAsParallelCapable();
        }

        private final Map<String, PluginClassLoader> others;

        PluginClassLoader(URL jar, Map<String, PluginClassLoader> others) {
            super(new URL[]{jar}, JavaPluginLoader.class.getClassLoader());
            this.others = others;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader other : others.values()) {
                    if (other != this) {
                        try {
                            return other.findOwn(name);
                        } catch (ClassNotFoundException ignored) {
                            // not in that jar either
                        }
                    }
                }
                throw e;
            }
        }

        /** A class of this plug-in's own jar only, so two loaders never ask each other in turn. */
        private Class<?> findOwn(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }
}
