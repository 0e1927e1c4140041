/*
 * Holds a wall board's text scales and RGB colors as public mutable fields, created through
 * defaults() and saved and restored as one compound tag. toTag writes every field. fromTag starts
 * from the defaults and overwrites only the keys present, so toTag output reads back unchanged
 * while older or partial tags still load.
 */
package net.alrinix.cobblemonleaderboards.leaderboard;

import net.minecraft.nbt.CompoundTag;

/**
 * Text scales and RGB colors of a wall board. Title and subtitle scales multiply the layout's
 * header scale; the background, border and accent colors are stored but not drawn.
 */
public final class BoardStyle {
    /**
     * Scales are plain floats and are not clamped here; the defaults are 1.0 for the title and
     * 0.75 for the subtitle.
     */
    public float titleScale;
    public float subtitleScale;
    /**
     * Colors are 0xRRGGBB ints; for example 0xFFD54F has red FF, green D5 and blue 4F.
     */
    public int titleColor;
    public int subtitleColor;
    public int bodyColor;
    public int footerColor;
    public int firstPlaceColor;
    public int secondPlaceColor;
    public int thirdPlaceColor;
    public int backgroundPrimaryColor;
    public int backgroundSecondaryColor;
    public int borderColor;
    public int accentColor;

    public BoardStyle(float titleScale, float subtitleScale, int titleColor, int subtitleColor, int bodyColor,
            int footerColor, int firstPlaceColor, int secondPlaceColor, int thirdPlaceColor,
            int backgroundPrimaryColor, int backgroundSecondaryColor, int borderColor, int accentColor) {
        this.titleScale = titleScale;
        this.subtitleScale = subtitleScale;
        this.titleColor = titleColor;
        this.subtitleColor = subtitleColor;
        this.bodyColor = bodyColor;
        this.footerColor = footerColor;
        this.firstPlaceColor = firstPlaceColor;
        this.secondPlaceColor = secondPlaceColor;
        this.thirdPlaceColor = thirdPlaceColor;
        this.backgroundPrimaryColor = backgroundPrimaryColor;
        this.backgroundSecondaryColor = backgroundSecondaryColor;
        this.borderColor = borderColor;
        this.accentColor = accentColor;
    }

    /** A new default style; the place colors match the hologram's gold, gray and bronze. */
    public static BoardStyle defaults() {
        // Each call builds a fresh object, so a caller may change the result without touching the
        // style of any other board.
        return new BoardStyle(1.0f, 0.75f, 0xFFD54F, 0xB0BEC5, 0xFFFFFF, 0x90A4AE,
                0xFFAA00, 0xAAAAAA, 0xCD7F32, 0x1B1F2A, 0x252B3A, 0x3E4A61, 0xFFAA00);
    }

    /** An empty tag gives the defaults; a partial tag keeps the defaults for missing fields. */
    public static BoardStyle fromTag(CompoundTag tag) {
        BoardStyle style = defaults();
        // A null tag is treated like an empty one and also yields the defaults.
        if (tag == null || tag.isEmpty()) {
            return style;
        }
        // Each field is taken from the tag only when its key is present, so a tag holding only
        // titleScale keeps all twelve other defaults.
        style.titleScale = tag.contains("titleScale") ? tag.getFloat("titleScale") : style.titleScale;
        style.subtitleScale = tag.contains("subtitleScale") ? tag.getFloat("subtitleScale") : style.subtitleScale;
        style.titleColor = intOr(tag, "titleColor", style.titleColor);
        style.subtitleColor = intOr(tag, "subtitleColor", style.subtitleColor);
        style.bodyColor = intOr(tag, "bodyColor", style.bodyColor);
        style.footerColor = intOr(tag, "footerColor", style.footerColor);
        style.firstPlaceColor = intOr(tag, "firstPlaceColor", style.firstPlaceColor);
        style.secondPlaceColor = intOr(tag, "secondPlaceColor", style.secondPlaceColor);
        style.thirdPlaceColor = intOr(tag, "thirdPlaceColor", style.thirdPlaceColor);
        style.backgroundPrimaryColor = intOr(tag, "backgroundPrimaryColor", style.backgroundPrimaryColor);
        style.backgroundSecondaryColor = intOr(tag, "backgroundSecondaryColor", style.backgroundSecondaryColor);
        style.borderColor = intOr(tag, "borderColor", style.borderColor);
        style.accentColor = intOr(tag, "accentColor", style.accentColor);
        return style;
    }

    /**
     * Writes all thirteen fields every time, so a saved style no longer follows later changes to
     * defaults().
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("titleScale", titleScale);
        tag.putFloat("subtitleScale", subtitleScale);
        tag.putInt("titleColor", titleColor);
        tag.putInt("subtitleColor", subtitleColor);
        tag.putInt("bodyColor", bodyColor);
        tag.putInt("footerColor", footerColor);
        tag.putInt("firstPlaceColor", firstPlaceColor);
        tag.putInt("secondPlaceColor", secondPlaceColor);
        tag.putInt("thirdPlaceColor", thirdPlaceColor);
        tag.putInt("backgroundPrimaryColor", backgroundPrimaryColor);
        tag.putInt("backgroundSecondaryColor", backgroundSecondaryColor);
        tag.putInt("borderColor", borderColor);
        tag.putInt("accentColor", accentColor);
        return tag;
    }

    /**
     * Presence is checked by key name alone. A missing key returns the fallback rather than
     * getInt's 0, which as a color would be black.
     */
    private static int intOr(CompoundTag tag, String key, int fallback) {
        return tag.contains(key) ? tag.getInt(key) : fallback;
    }
}
