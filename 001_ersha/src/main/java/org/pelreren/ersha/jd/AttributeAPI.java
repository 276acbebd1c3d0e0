/*
 * Legacy static facade that forwards calls to the newer org.pelreren.ersha.api.AttributeAPI. The
 * variants that take a player name look the player up through Bukkit and act only when the player
 * is online. They use the given class's fully qualified name as the attribute source key. Adding
 * reads the entity's data on the calling thread, then applies the attributes in an asynchronous
 * scheduler task, while deleting runs immediately.
 */
package org.pelreren.ersha.jd;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.pelreren.ersha.AttributePlus;
import org.pelreren.ersha.attribute.data.AttributeData;

@Deprecated
public class AttributeAPI {

    @Deprecated
    public static org.pelreren.ersha.api.AttributeAPI.Companion attributeAPI = org.pelreren.ersha.api.AttributeAPI.getAPI();

    /*
     * 获取战力
     * */
    @Deprecated
    public static Object getCombatPower(Player p) {
        return org.pelreren.ersha.api.AttributeAPI.getAttrData(p).getCombatPower();
    }

    /*
     * 获取注册的属性列表
     * */
    @Deprecated
    public static Map<String, String> getPluginAttributeList() {
        return AttributePlus.attributeManager.serverKey;
    }

    /*
     * 获取属性集 (玩家,生物)
     * */
    @Deprecated
    public static AttributeData getAttrData(Entity entity) {
        // Non-living entities yield null, so callers must check the result before use.
        if (entity instanceof LivingEntity) {
            return org.pelreren.ersha.api.AttributeAPI.getAttrData((LivingEntity) entity);
        }
        return null;
    }

    /*
     * 通知更新属性面板 (已无操作)
     * */
    @Deprecated
    public static void updateEntityAttribute(Entity entity) {
    }

    /*
     * 添加属性
     * */
    @Deprecated
    public static void addAttribute(Player player, String source, List<String> attributeList) {
        addAttribute(player, source, attributeList, false);
    }

    /*
     * 添加属性 deprecated
     * */
    @Deprecated
    public static void addAttribute(Player player, String source, List<String> attributeList, boolean release) {
        // The data object is fetched before scheduling, so the async task works on the one
        // captured here.
        AttributeData data = getAttrData(player);
        // The attributes are applied on another thread after this method returns, so they may not
        // be present right after the call.
        Bukkit.getScheduler().runTaskAsynchronously(org.pelreren.ersha.AttributePlus.instance.getPlugin(), () -> {
            org.pelreren.ersha.api.AttributeAPI.addSourceAttribute(data, source, attributeList, true);
        });
    }

    @Deprecated
    public static void deleteAttribute(Player player, String source) {
        AttributeData data = getAttrData(player);
        org.pelreren.ersha.api.AttributeAPI.takeSourceAttribute(data, source);
    }

    @Deprecated
    public static void addAttribute(String player, Class<?> ClassName, List<String> sxlist) {
        Player target = Bukkit.getPlayer(player);
        // Unknown or offline names are ignored without any error.
        if (target != null && target.isOnline()) {
            // The class name becomes the source key, so removeAttribute with the same class takes
            // these attributes away again.
            addAttribute(target, ClassName.getName(), sxlist);
        }
    }

    @Deprecated
    public static void deleteAttribute(String player, String getAttribute) {
        Player target = Bukkit.getPlayer(player);
        if (target != null && target.isOnline()) {
            deleteAttribute(target, getAttribute);
        }
    }

    @Deprecated
    public static void removeAttribute(String player, Class<?> ClassName) {
        Player target = Bukkit.getPlayer(player);
        if (target != null && target.isOnline()) {
            deleteAttribute(target, ClassName.getName());
        }
    }

    @Deprecated
    public static String saveAttribute(String player, Class<?> ClassName) {
        // Saves nothing and returns only the source key that the other class-based methods use.
        return ClassName.getName();
    }
}
