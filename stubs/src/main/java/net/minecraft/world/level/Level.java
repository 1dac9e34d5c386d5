package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for a Minecraft level (dimension) with its game-time counter.
 */
public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create("minecraft", "overworld");
    public static final ResourceKey<Level> NETHER = ResourceKey.create("minecraft", "the_nether");
    private final ResourceKey<Level> dimension;
    protected long gameTime;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }
}
