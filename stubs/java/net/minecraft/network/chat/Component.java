// Stand-in for Minecraft's Component (not the real library): just what this mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/**
 * Chat text: its own contents, a style and sibling components. Equal by value. The server has no
 * translations, so a translatable component's text is its key.
 */
public interface Component extends Message {
    /** The plain text: own contents, then every sibling's. */
    @Override
    String getString();

    static MutableComponent literal(String text) {
        return MutableComponent.create(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return translatable(key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
