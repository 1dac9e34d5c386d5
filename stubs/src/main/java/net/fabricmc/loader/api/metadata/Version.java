package net.fabricmc.loader.api.metadata;

/**
 * Stand-in for a mod's version in Fabric Loader.
 */
@FunctionalInterface
public interface Version {
    String getFriendlyString();
}
