package dev.dradavio.minecraft.core.config;

/**
 * Replacement of the core library's config root: a server section and a client section.
 */
public interface ScopedJsonConfigRoot<R extends ScopedJsonConfigRoot<R, S, C>, S, C> {
    S server();

    C client();

    R withServer(S server);

    R withClient(C client);
}
