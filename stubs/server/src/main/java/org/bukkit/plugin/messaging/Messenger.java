// Stand-in for the Bukkit API (org.bukkit.plugin.messaging.Messenger): only the members this project calls.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface Messenger {
    void registerOutgoingPluginChannel(Plugin plugin, String channel);

    void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener);

    boolean isOutgoingChannelRegistered(Plugin plugin, String channel);

    void dispatchIncomingMessage(Player source, String channel, byte[] message);
}
