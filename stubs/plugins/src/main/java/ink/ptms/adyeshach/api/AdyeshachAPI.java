// Stand-in for Adyeshach's AdyeshachAPI: only the members this project calls.
package ink.ptms.adyeshach.api;

import ink.ptms.adyeshach.common.entity.EntityInstance;
import ink.ptms.adyeshach.common.entity.manager.Manager;

public final class AdyeshachAPI {

    /** Also read as a property (`AdyeshachAPI.entityManagerPublicTemporary`) by one caller. */
    public static final Manager entityManagerPublicTemporary = new Manager();
    private static final Manager ENTITY_MANAGER_PUBLIC = new Manager();

    private AdyeshachAPI() {
    }

    /** Entities seen by their viewers only, kept until removed or the server stops. */
    public static Manager getEntityManagerPublicTemporary() {
        return entityManagerPublicTemporary;
    }

    /** Entities loaded from the plug-in's npc/*.yml. */
    public static Manager getEntityManagerPublic() {
        return ENTITY_MANAGER_PUBLIC;
    }

    /** The first entity with this id, the saved ones first; null when none has it. */
    public static EntityInstance getEntityFromId(String id) {
        EntityInstance entity = ENTITY_MANAGER_PUBLIC.getEntityById(id);
        return entity != null ? entity : entityManagerPublicTemporary.getEntityById(id);
    }
}
