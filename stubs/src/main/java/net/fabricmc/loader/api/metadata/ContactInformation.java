package net.fabricmc.loader.api.metadata;

import java.util.Optional;

/**
 * Stand-in for a mod's contact entries (homepage, sources, issues) in Fabric Loader.
 */
@FunctionalInterface
public interface ContactInformation {
    Optional<String> get(String key);
}
