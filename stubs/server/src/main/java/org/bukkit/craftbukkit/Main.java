// Stand-in for the server's start class (org.bukkit.craftbukkit.Main): starts the in-memory server and reads console lines.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * java org.bukkit.craftbukkit.Main [--dir &lt;serverFolder&gt;] [--with &lt;Name,Name&gt;] &lt;plugin files...&gt;
 * then lines on standard input (see {@link Console}).
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        File dir = new File("run");
        List<String> standIns = new ArrayList<>();
        List<File> plugins = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--dir".equals(args[i]) && i + 1 < args.length) {
                dir = new File(args[++i]);
            } else if ("--with".equals(args[i]) && i + 1 < args.length) {
                for (String name : args[++i].split(",")) {
                    if (!name.trim().isEmpty()) {
                        standIns.add(name.trim());
                    }
                }
            } else {
                plugins.add(new File(args[i]));
            }
        }
        Console console = Console.start(dir, plugins, standIns);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (console.server().isRunning() && (line = in.readLine()) != null) {
            console.run(line);
        }
        console.stop();
        System.exit(0);
    }
}
