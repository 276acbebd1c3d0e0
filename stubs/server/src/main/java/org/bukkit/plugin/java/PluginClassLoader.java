// Stand-in for the Bukkit API (org.bukkit.plugin.java.PluginClassLoader): the class loader of a plug-in's own file.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads the classes that the plug-in's own file holds itself, before asking the server's loader, so each load
 * of the plug-in starts from fresh classes (as a server restart does) even when the same classes sit on the
 * server's class path, as in tests. Other classes come from the server's loader.
 */
final class PluginClassLoader extends URLClassLoader {

    PluginClassLoader(File file, ClassLoader parent) throws MalformedURLException {
        super(new URL[]{file.toURI().toURL()}, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null && findResource(name.replace('.', '/') + ".class") != null) {
                c = findClass(name);
            }
            if (c == null) {
                return super.loadClass(name, resolve);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }
}
