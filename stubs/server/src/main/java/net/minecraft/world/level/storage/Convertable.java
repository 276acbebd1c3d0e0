// Stand-in for Minecraft 1.17-1.20.2 (net.minecraft.world.level.storage): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.storage;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Lifecycle;
import java.io.IOException;
import java.nio.file.Path;
import net.minecraft.core.IRegistry;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.DataPackConfiguration;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.dimension.WorldDimension;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.validation.ContentValidationException;

public class Convertable {
    public static Convertable a(Path path) {
        throw new UnsupportedOperationException();
    }

    /** Opens the world folder of that name. */
    public ConversionSession c(String name, ResourceKey<WorldDimension> dimension) {
        throw new UnsupportedOperationException();
    }

    /** Opens the world folder of that name. */
    public ConversionSession createAccess(String name, ResourceKey<WorldDimension> dimension) {
        throw new UnsupportedOperationException();
    }

    /** Opens the world folder of that name once its content is checked. */
    public ConversionSession validateAndCreateAccess(String name, ResourceKey<WorldDimension> dimension)
            throws IOException, ContentValidationException {
        throw new UnsupportedOperationException();
    }

    public class ConversionSession {
        /** The saved level data, or null. */
        public SaveData a(DynamicOps<?> ops, DataPackConfiguration datapacks) {
            return null;
        }

        /** The saved level data, or null. */
        public SaveData a(RegistryOps<?> ops, DataPackConfiguration datapacks, Lifecycle lifecycle) {
            return null;
        }

        /** The saved level data and its dimensions, or null. */
        public Pair<SaveData, WorldDimensions.b> a(DynamicOps<?> ops, WorldDataConfiguration dataConfiguration,
                                                   IRegistry<WorldDimension> dimensions, Lifecycle lifecycle) {
            return null;
        }
    }
}
