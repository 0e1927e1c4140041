// Stand-in for authlib's GameProfile (not the real library): just what this mod and the host call.
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

/** A player's id and name; equal by both. */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = Objects.requireNonNull(id, "Profile ID must not be null");
        this.name = Objects.requireNonNull(name, "Profile name must not be null");
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
