// Stand-in for the server's console log output (CraftBukkit's log handler): only what this project calls.
package org.bukkit.craftbukkit.v1_12_R1.util;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;

/** Prints log records as console lines: INFO as is, others with "[WARN] " or "[SEVERE] "; stack traces to stderr. */
public class ServerLogHandler extends Handler {
    private final CraftServer server;
    private final Formatter formatter = new Formatter() {
        @Override
        public String format(LogRecord record) {
            return formatMessage(record);
        }
    };

    public ServerLogHandler(CraftServer server) {
        this.server = server;
    }

    @Override
    public void publish(LogRecord record) {
        String message = formatter.format(record);
        Level level = record.getLevel();
        String prefix = level.intValue() >= Level.SEVERE.intValue() ? "[SEVERE] "
                : level.intValue() >= Level.WARNING.intValue() ? "[WARN] " : "";
        Throwable thrown = record.getThrown();
        if (thrown != null) {
            message = message + ": " + thrown;
        }
        for (String line : message.split("\n", -1)) {
            server.print(prefix + line);
        }
        if (thrown != null) {
            thrown.printStackTrace();
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
