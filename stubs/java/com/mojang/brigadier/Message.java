// Stand-in for Brigadier's Message (not the real library): just what this mod and the host call.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
