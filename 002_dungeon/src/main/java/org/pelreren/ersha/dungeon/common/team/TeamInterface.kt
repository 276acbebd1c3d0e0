/*
 * Builds two chest menus for the team system from configuration: one lists the members of a
 * player's own team, the other lists teams. TeamInterface.openToPlayer picks the screen by whether
 * the team manager finds a team for the player. Both screens share Basic, whose onReload fills the
 * title, the per-character item map and the layout rows. Each subclass then loads its own template
 * item. onReload must run before any menu opens, because those fields are lateinit. Each open
 * builds a Linked page, fills the slots marked '@' with items made from cloned templates, and
 * opens it as a virtual or plain inventory.
 */
package org.pelreren.ersha.dungeon.common.team

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.pelreren.ersha.dungeon.DungeonPlus
import org.pelreren.ersha.dungeon.common.team.type.PlayerStateType
import org.pelreren.ersha.dungeon.taboolib.common.platform.function.submit
import org.pelreren.ersha.dungeon.taboolib.library.configuration.ConfigurationSection
import org.pelreren.ersha.dungeon.taboolib.library.xseries.getItemStack
import org.pelreren.ersha.dungeon.taboolib.module.configuration.Configuration
import org.pelreren.ersha.dungeon.taboolib.module.ui.MenuHolder
import org.pelreren.ersha.dungeon.taboolib.module.ui.type.Linked
import org.pelreren.ersha.dungeon.taboolib.module.ui.virtual.VirtualInventory
import org.pelreren.ersha.dungeon.taboolib.module.ui.virtual.inject
import org.pelreren.ersha.dungeon.taboolib.module.ui.virtual.openVirtualInventory
import org.pelreren.ersha.dungeon.taboolib.platform.util.modifyLore
import org.pelreren.ersha.dungeon.taboolib.platform.util.replaceLore
import org.pelreren.ersha.dungeon.taboolib.platform.util.replaceName
import org.pelreren.ersha.dungeon.utils.getName

class TeamInterface {

    val teams: Teams = Teams()
    val infos: Infos = Infos()

    fun onReload(config: Configuration) {
        // Each section is optional; if one is missing, that screen's fields keep the values they
        // already had.
        config.getConfigurationSection("infos")?.let { infos.onReload(it) }
        config.getConfigurationSection("teams")?.let { teams.onReload(it) }
    }

    fun openToPlayer(player: Player) {
        val team = DungeonPlus.teamManager.getTeam(player)
        // A player who has a team sees the member screen; anyone else sees the team list.
        team?.let { infos.openToPlayer(player, it) } ?: run { teams.openToPlayer(player) }
    }

    class Infos : Basic() {

        private lateinit var playerInfo: ItemStack

        fun onReload(section: ConfigurationSection) {
            super.onReload(section, "§f我的队伍")
            // A missing player-info entry falls back to air, so member slots show as empty items
            // instead of failing.
            playerInfo = section.getItemStack("player-info") ?: ItemStack(Material.AIR)
        }

        internal fun updateTeamPlayers(team: Team, close: Boolean = false) {
            // The work goes through the scheduler's submit instead of running inline; close is
            // passed to the task unchanged.
            submit(executor = TeamInterfaceInfosUpdateTeamPlayersClosure(team, this, close))
        }

        override fun openToPlayer(player: Player, team: Team?) {
            // Without a team there is nothing to list, so no menu opens.
            if (team == null) return
            // 队长排在首位, 其余成员随后
            val players = mutableListOf(team.leader)
            // The leader is filtered out here so it appears only once, even if team.players also
            // contains it.
            players.addAll(team.players.filter { it != team.leader })
            // Linked is created through its String title constructor; the cast to Linked<UUID> is
            // unchecked, so the elements must stay UUIDs.
            try {
                (Linked::class.java.getDeclaredConstructor(
                        String::class.java
                ).newInstance(title) as Linked<UUID>).run {
                    this.items = itemStacks
                    this.slots = layout
                    this.elements { players }
                    // Only layout slots holding '@' receive player elements; every other character
                    // takes its item from itemStacks.
                    this.slotsBy('@')
                    this.onGenerate { _, element, _, _ ->
                        getPlayerInfo(element, (element == team.leader))
                    }
                    this.onClick(TeamInterfaceInfosOpenToPlayerClosure2x3(team, this@Infos, this))
                    this.onClick('D', TeamInterfaceInfosOpenToPlayerClosure2x4(team, this@Infos))
                    this.onClick('Q', TeamInterfaceInfosOpenToPlayerClosure2x5(team, this@Infos))
                    this.onClick('P', TeamInterfaceInfosOpenToPlayerClosure2x6(this))
                    this.onClick('N', TeamInterfaceInfosOpenToPlayerClosure2x7(this))
                    val inventory = this.build()
                    // A virtual inventory is opened remotely, and when a MenuHolder is found for
                    // the built inventory it is injected into the opened one; any other inventory
                    // opens directly.
                    if (inventory is VirtualInventory) {
                        val remoteInventory = player.openVirtualInventory(inventory)
                        MenuHolder.fromInventory(inventory)?.let { remoteInventory.inject(it) }
                    } else {
                        player.openInventory(inventory)
                    }
                }
            } catch (ex: Throwable) {
                // Any failure while building or opening is only printed, and the player gets no
                // menu.
                ex.printStackTrace()
            }
        }

        /**
         * Works on a clone so the shared playerInfo item is never changed. For example, an online
         * leader at level 12 fills {type} with the leader label, {state} with the online label and
         * {level} with 12, while an offline member gets the offline label for both state and
         * level.
         */
        private fun getPlayerInfo(uniqueId: UUID, leader: Boolean): ItemStack {
            val clone = playerInfo.clone()
            return Bukkit.getOfflinePlayer(uniqueId).run {
                val playerName = name
                val type = if (leader) "队长" else "队员"
                val state = if (isOnline) "在线" else "离线"
                // The level is read only when the object is actually an online Player, because an
                // OfflinePlayer has no level.
                val playerLevel = if (isOnline && this is Player) level.toString() else "离线"
                val params: Map<String, String> = mapOf(
                        "{name}" to playerName,
                        "{type}" to type,
                        "{state}" to state,
                        "{level}" to playerLevel
                )
                clone.replaceName(params)
                clone.replaceLore(params)
                clone
            }
        }
    }

    class Teams : Basic() {

        private lateinit var teamInfo: ItemStack

        fun onReload(section: ConfigurationSection) {
            super.onReload(section, "§f队伍列表")
            teamInfo = section.getItemStack("team-info") ?: ItemStack(Material.AIR)
        }

        override fun openToPlayer(player: Player, team: Team?) {
            // Teams with no online player are left out, and the remaining teams are ordered by the
            // comparator.
            val teams = DungeonPlus.teamManager.teams.values
                .filter { it.getPlayers(PlayerStateType.ONLINE).isNotEmpty() }
                .sortedWith(TeamInterfaceTeamsOpenToPlayerInlinedSortedByClosure())
            try {
                (Linked::class.java.getDeclaredConstructor(
                    String::class.java
                ).newInstance(title) as Linked<Team>).run {
                    this.items = itemStacks
                    this.slots = layout
                    this.elements(TeamInterfaceTeamsOpenToPlayerClosure1x1(teams))
                    this.slotsBy('@')
                    this.onGenerate { _, element, _, _ ->
                        getTeamInfo(element)
                    }
                    this.onClick(TeamInterfaceTeamsOpenToPlayerClosure1x3)
                    this.onClick('C', TeamInterfaceTeamsOpenToPlayerClosure1x4)
                    this.onClick('P', TeamInterfaceTeamsOpenToPlayerClosure1x5(this))
                    this.onClick('N', TeamInterfaceTeamsOpenToPlayerClosure1x6(this))
                    val inventory = this.build()
                    if (inventory is VirtualInventory) {
                        val remoteInventory = player.openVirtualInventory(inventory)
                        MenuHolder.fromInventory(inventory)?.let { remoteInventory.inject(it) }
                    } else {
                        player.openInventory(inventory)
                    }
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }

        private fun getTeamInfo(team: Team): ItemStack {
            val clone = teamInfo.clone()
            // A placeholder name is used when the leader cannot be resolved.
            val name = team.getLeader()?.name ?: "未知队长"
            val size = team.players.size
            val maxSize = DungeonPlus.pluginManager.teamPlayerLimit

            val lores = mutableListOf<String>()
            val params: Map<String, String> = mapOf(
                "{leader}" to name,
                "{team_size}" to "$size",
                "{team_max_size}" to "$maxSize"
            )

            // A lore line containing {team_players} is replaced as a whole by one line for the
            // leader plus one line per other member, so for a three-player team that single line
            // becomes three and any other text on it is lost. All other lines are copied unchanged
            // for the params pass below.
            clone.itemMeta?.lore?.forEach { lore ->
                if (lore.contains("{team_players}")) {
                    lores.add(" §f- $name §6(队长)")

                    team.players.forEach { uid ->
                        if (uid == team.leader) return@forEach
                        lores.add(" §f- ${uid.getName()}")
                    }
                } else lores.add(lore)
            }
            clone.modifyLore(TeamInterfaceTeamsGetTeamInfoClosure2(lores))
            // Placeholders are filled after the member lines are built, so {leader}, {team_size}
            // and {team_max_size} also apply to the copied lines.
            return clone.replaceLore(params).replaceName(params)
        }
    }

    abstract class Basic {
        lateinit var title: String
        lateinit var itemStacks: ConcurrentHashMap<Char, ItemStack>
        lateinit var layout: CopyOnWriteArrayList<List<Char>>

        fun onReload(section: ConfigurationSection, def: String) {
            // New collections on each reload drop any keys and rows that were removed from the
            // config.
            itemStacks = ConcurrentHashMap()
            layout = CopyOnWriteArrayList()

            title = section.getString("title") ?: def
            // Each layout string becomes one row of slot characters.
            section.getStringList("layouts").forEach { line ->
               layout.add(line.toList())
            }
            // Only the first character of each materials key is used, so keys that share a first
            // character overwrite each other and the last one read wins; entries that do not load
            // as items are skipped.
            section.getConfigurationSection("materials")?.getKeys(false)?.forEach { key ->
                section.getItemStack("materials.$key")?.let { itemStacks[key.first()] = it }
            }
        }

        /**
         * team defaults to null; Teams ignores it, and Infos opens nothing without it.
         */
        abstract fun openToPlayer(player: Player, team: Team? = null)
    }
}
