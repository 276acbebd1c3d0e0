// Stand-in for HolographicDisplays 2's TouchHandler: the shape of the handler this project sets.
package com.gmail.filoghost.holographicdisplays.api.handler;

import org.bukkit.entity.Player;

public interface TouchHandler {

    void onTouch(Player player);
}
