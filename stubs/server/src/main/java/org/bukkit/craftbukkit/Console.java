// Stand-in for the server console (CraftBukkit's org.bukkit.craftbukkit package): what the console and the tests drive.
package org.bukkit.craftbukkit;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.plugin.SimplePluginManager;

/**
 * Starts a server with plug-in files and stand-in plug-ins, runs console lines and keeps what was
 * printed. A line is a console command, or one of: join &lt;player&gt;, quit &lt;player&gt;,
 * as &lt;player&gt; &lt;command line&gt;, chat &lt;player&gt; &lt;text&gt;, click &lt;player&gt; &lt;slot&gt;, wait &lt;seconds&gt;, stop.
 */
public final class Console {
    private final CraftServer server;

    private Console(CraftServer server) {
        this.server = server;
    }

    /**
     * Starts the server in serverDir with the plug-ins in pluginFiles (jars or classes directories) and
     * the stand-in plug-ins named in standIns (found as standins/&lt;Name&gt;/plugin.yml on the class path).
     */
    public static Console start(File serverDir, List<File> pluginFiles, List<String> standIns) {
        List<SimplePluginManager.Source> sources = new ArrayList<>();
        for (String name : standIns) {
            sources.add(standIn(name));
        }
        for (File f : pluginFiles) {
            sources.add(new SimplePluginManager.Source(f.getAbsoluteFile(), "plugin.yml"));
        }
        CraftServer server = new CraftServer(serverDir, true);
        server.start(sources);
        return new Console(server);
    }

    private static SimplePluginManager.Source standIn(String name) {
        String path = "standins/" + name + "/plugin.yml";
        URL url = Console.class.getClassLoader().getResource(path);
        if (url == null) {
            throw new IllegalArgumentException("No stand-in plug-in named " + name + " (no " + path + " on the class path)");
        }
        try {
            File root;
            if ("jar".equals(url.getProtocol())) {
                String spec = url.getPath();
                root = new File(new URL(spec.substring(0, spec.indexOf("!/"))).toURI());
            } else {
                root = new File(url.toURI()).getParentFile().getParentFile().getParentFile();
            }
            return new SimplePluginManager.Source(root, path);
        } catch (URISyntaxException | java.net.MalformedURLException e) {
            throw new IllegalArgumentException("Cannot locate stand-in plug-in " + name + " at " + url, e);
        }
    }

    /** Runs one console line on the main thread; returns the lines printed meanwhile (and in the next tick). */
    public List<String> run(String line) {
        int before = server.getOutputSize();
        String trimmed = line.trim();
        if (trimmed.isEmpty()) {
            return new ArrayList<>();
        }
        String[] parts = trimmed.split(" ", 2);
        String verb = parts[0].toLowerCase(Locale.ROOT);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        try {
            switch (verb) {
                case "wait":
                    Thread.sleep((long) (Double.parseDouble(rest) * 1000));
                    return server.getOutputSince(before);
                case "stop":
                    server.shutdown();
                    return server.getOutputSince(before);
                case "join":
                    server.callOnMain(() -> server.join(rest));
                    break;
                case "quit": {
                    CraftPlayer p = online(rest);
                    if (p != null) {
                        server.callOnMain(() -> {
                            server.quit(p);
                            return null;
                        });
                    }
                    break;
                }
                case "as": {
                    String[] who = rest.split(" ", 2);
                    CraftPlayer p = online(who[0]);
                    if (p != null && who.length > 1) {
                        String command = who[1].trim();
                        p.chat(command.startsWith("/") ? command : "/" + command);
                    }
                    break;
                }
                case "chat": {
                    String[] who = rest.split(" ", 2);
                    CraftPlayer p = online(who[0]);
                    if (p != null && who.length > 1) {
                        p.chat(who[1]);
                    }
                    break;
                }
                case "click": {
                    String[] who = rest.split(" ", 2);
                    CraftPlayer p = online(who[0]);
                    if (p != null && who.length > 1) {
                        server.callOnMain(() -> p.click(Integer.parseInt(who[1].trim())));
                    }
                    break;
                }
                default:
                    server.callOnMain(() -> server.dispatchCommand(server.getConsoleSender(), trimmed));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            server.getLogger().log(Level.SEVERE, "Error running console line '" + trimmed + "'", e);
        }
        if (server.isRunning()) {
            server.awaitTicks(2);
        }
        return server.getOutputSince(before);
    }

    private CraftPlayer online(String name) {
        CraftPlayer p = (CraftPlayer) server.getPlayerExact(name);
        if (p == null) {
            server.print("No player named " + name + " is online");
        }
        return p;
    }

    /** Every printed line so far (colour codes stripped). */
    public List<String> output() {
        return server.getOutput();
    }

    /** Stops the server (plug-ins disabled) and waits for it. */
    public void stop() {
        if (!server.isStopped()) {
            server.shutdown();
        }
    }

    public CraftServer server() {
        return server;
    }

    /** The online player of that name, or null. */
    public CraftPlayer player(String name) {
        return (CraftPlayer) server.getPlayerExact(name);
    }
}
