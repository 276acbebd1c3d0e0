// Stand-in for the Bukkit API (org.bukkit.plugin.messaging.StandardMessenger): only the members this project calls.
package org.bukkit.plugin.messaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Channels registered per plug-in; incoming messages go to the listeners of their channel. */
public class StandardMessenger implements Messenger {
    private final Map<String, Set<Plugin>> outgoing = new ConcurrentHashMap<>();
    private final Map<String, List<Object[]>> incoming = new ConcurrentHashMap<>();

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        // Any channel name is accepted here, where Bukkit throws on an invalid or reserved one.
        outgoing.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(plugin);
    }

    @Override
    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        // Duplicates are kept here, where Bukkit throws on a repeated registration.
        incoming.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(new Object[]{plugin, listener});
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        Set<Plugin> plugins = outgoing.get(channel);
        return plugins != null && plugins.contains(plugin);
    }

    @Override
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        for (Object[] registration : new ArrayList<>(incoming.getOrDefault(channel, new ArrayList<>()))) {
            if (((Plugin) registration[0]).isEnabled()) {
                ((PluginMessageListener) registration[1]).onPluginMessageReceived(channel, source, message);
            }
        }
    }
}
