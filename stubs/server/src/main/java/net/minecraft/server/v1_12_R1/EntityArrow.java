// Stand-in for Minecraft's server code (net.minecraft.server.v1_12_R1.EntityArrow): only the members this project calls.
package net.minecraft.server.v1_12_R1;

import java.util.Random;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftArrow;
import org.bukkit.util.Vector;

public class EntityArrow extends Entity {
    private static final Random RANDOM = new Random();

    public EntityArrow(CraftArrow bukkitEntity) {
        super(bukkitEntity);
    }

    /** Sends the arrow off along (x, y, z) at the given speed, scattered by spread. */
    public void shoot(double x, double y, double z, float speed, float spread) {
        Vector dir = new Vector(x, y, z).normalize();
        dir.setX(dir.getX() + RANDOM.nextGaussian() * 0.0075 * spread);
        dir.setY(dir.getY() + RANDOM.nextGaussian() * 0.0075 * spread);
        dir.setZ(dir.getZ() + RANDOM.nextGaussian() * 0.0075 * spread);
        // Only the velocity is set; the server's arrow also takes the new yaw and pitch.
        bukkitEntity.setVelocity(dir.multiply(speed));
    }
}
