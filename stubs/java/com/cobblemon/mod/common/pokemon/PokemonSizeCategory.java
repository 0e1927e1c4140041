// Stand-in for Cobblemon's PokemonSizeCategory (not the real library): just what this mod calls.
package com.cobblemon.mod.common.pokemon;

public enum PokemonSizeCategory {
    XS,
    M,
    XL
}
