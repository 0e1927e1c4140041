package net.alrinix.cobblemonleaderboards.fabric.client;

import net.alrinix.cobblemonleaderboards.client.BoardLayout;
import net.alrinix.cobblemonleaderboards.config.LeaderboardsConfig;
import net.alrinix.cobblemonleaderboards.display.BoardMarkerHelper;
import net.alrinix.cobblemonleaderboards.leaderboard.BoardStyle;
import net.alrinix.cobblemonleaderboards.world.LeaderboardBoardEntity;
import net.minecraft.class_1074;
import net.minecraft.class_1531;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_761;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Draws leaderboard boards from NBT payloads on nearby armor stands. Each board is a textured quad
 * with header, body and footer text. All sizes are in board pixels, 128 per block.
 */
public final class LeaderboardBoardRenderer {
    private static final float TEXT_Z_OFFSET = 0.03F;
    private static final String TRANSLATABLE_PREFIX = "tr:";
    private static final double RENDER_RANGE = 256.0D;

    private LeaderboardBoardRenderer() {
    }

    public static void renderWorld(class_310 client, class_4587 poseStack, class_4597 bufferSource, class_243 cameraPos) {
        if (client.field_1687 == null) {
            return;
        }

        // The search box spans 256 blocks in every direction from the camera, e.g. a 512-block
        // cube.
        class_238 search = new class_238(cameraPos, cameraPos).method_1014(RENDER_RANGE);
        for (class_1531 armorStand : client.field_1687.method_18467(class_1531.class, search)) {
            class_2487 payload = BoardMarkerHelper.getPayload(armorStand);
            if (payload == null || payload.method_33133()) {
                continue;
            }

            // Light is sampled at the block that holds the stand, and the same value is used for
            // both the quad and the text.
            int packedLight = class_761.method_23794(client.field_1687, class_2338.method_49637(
                armorStand.method_23317(),
                armorStand.method_23318(),
                armorStand.method_23321()
            ));

            // The pose stack is camera-relative, so the stand's position is translated by its
            // offset from the camera. Each push is paired with the pop after renderPayload.
            poseStack.method_22903();
            poseStack.method_22904(
                armorStand.method_23317() - cameraPos.field_1352,
                armorStand.method_23318() - cameraPos.field_1351,
                armorStand.method_23321() - cameraPos.field_1350
            );
            renderPayload(payload, poseStack, bufferSource, packedLight);
            poseStack.method_22909();
        }
    }

    private static void renderPayload(class_2487 payload, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // Dimensions are floored at 1 so a missing or zero tag cannot yield zero-size boards or a
        // divide by zero in the row and column maths.
        int width = Math.max(1, payload.method_10550("width"));
        int height = Math.max(1, payload.method_10550("height"));
        int columns = Math.max(1, payload.method_10550("columns"));
        int rows = Math.max(1, payload.method_10550("rows"));

        BoardStyle style = BoardStyle.fromTag(payload.method_10562("style"));

        class_2350 facing = LeaderboardBoardEntity.payloadFacing(payload);
        poseStack.method_22903();
        float baseYaw = switch (facing) {
            case field_11043 -> 180.0f;
            case field_11035 -> 0.0f;
            case field_11039 -> 90.0f;
            case field_11034 -> -90.0f;
            default -> 0.0f;
        };
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(baseYaw));

        // textureForSize clamps the size, so boards outside the texture range reuse the nearest
        // texture.
        class_2960 tex = textureForSize(width, height);
        class_4588 vc = bufferSource.getBuffer(class_1921.method_23578(tex));

        float x0 = -width / 2.0f;
        float x1 = width / 2.0f;
        float y0 = -height / 2.0f;
        float y1 = height / 2.0f;
        float z = 0.0f;

        Matrix4f mat = poseStack.method_23760().method_23761();

        // The vertices run top-left, top-right, bottom-right, bottom-left, with UVs mapping the
        // whole texture onto the quad.
        vc.method_22918(mat, x0, y1, z).method_1336(255, 255, 255, 255).method_22913(0.0f, 0.0f).method_22922(class_4608.field_21444).method_60803(packedLight).method_22914(0.0f, 0.0f, 1.0f);
        vc.method_22918(mat, x1, y1, z).method_1336(255, 255, 255, 255).method_22913(1.0f, 0.0f).method_22922(class_4608.field_21444).method_60803(packedLight).method_22914(0.0f, 0.0f, 1.0f);
        vc.method_22918(mat, x1, y0, z).method_1336(255, 255, 255, 255).method_22913(1.0f, 1.0f).method_22922(class_4608.field_21444).method_60803(packedLight).method_22914(0.0f, 0.0f, 1.0f);
        vc.method_22918(mat, x0, y0, z).method_1336(255, 255, 255, 255).method_22913(0.0f, 1.0f).method_22922(class_4608.field_21444).method_60803(packedLight).method_22914(0.0f, 0.0f, 1.0f);

        class_327 font = class_310.method_1551().field_1772;
        String headerTitle = resolveText(payload.method_10558("headerTitle"));
        String headerSubtitle = resolveText(payload.method_10558("headerSubtitle"));
        String footer = resolveFooter(payload);
        // Type 8 selects NBT string elements.
        class_2499 lines = payload.method_10554("lines", 8);

        // Text is pushed 0.03 blocks in front of the quad so it does not share the board's depth.
        poseStack.method_22904(0.0D, 0.0D, TEXT_Z_OFFSET);

        int boardPixelW = width * 128;
        int boardPixelH = height * 128;
        // This always equals 1/128, e.g. a width of 3 gives 3/384. The negative Y scale makes text
        // Y grow downward from the top edge.
        float baseScale = Math.min((float) width / boardPixelW, (float) height / boardPixelH);
        poseStack.method_22905(baseScale, -baseScale, baseScale);

        int padX = BoardLayout.padX(width);
        int padTop = BoardLayout.padTop(height);
        int padBottom = BoardLayout.padBottom(height);

        int xLeft = -(boardPixelW / 2) + padX;
        int xRight = (boardPixelW / 2) - padX;
        float maxTextW = xRight - xLeft;
        float centerX = 0.0f;

        float titleMaxScale = BoardLayout.headerMaxScale(height) * style.titleScale;
        float subtitleMaxScale = BoardLayout.headerMaxScale(height) * style.subtitleScale;

        int y = -(boardPixelH / 2) + padTop;

        if (!headerTitle.isEmpty()) {
            float usedScale = drawCenteredFit(font, poseStack, bufferSource, headerTitle, centerX, y, style.titleColor, packedLight, maxTextW, titleMaxScale);
            // The header advance uses the scale actually drawn, so a title shrunk to fit takes
            // less vertical space.
            y += Math.round((font.field_2000 + 5) * usedScale);
        }
        if (!headerSubtitle.isEmpty()) {
            float usedScale = drawCenteredFit(font, poseStack, bufferSource, headerSubtitle, centerX, y, style.subtitleColor, packedLight, maxTextW, subtitleMaxScale);
            y += Math.round((font.field_2000 + 12) * usedScale);
        } else {
            y += 8;
        }

        // Reserve space for up to two footer lines
        float footerMaxScale = BoardLayout.footerMaxScale(height);
        BoardLayout.FooterLines footerLines = BoardLayout.splitFooter(footer, font::method_1727, maxTextW);
        String footerLine1 = footerLines.first();
        String footerLine2 = footerLines.second();
        int footerLinesCount = footerLines.lineCount();
        float footerLineStep = (font.field_2000 + 2) * footerMaxScale;
        // Two footer lines reserve 2 steps plus a 4px gap, one line reserves 1 step, and no footer
        // reserves 0.
        int footerReservePx = footerLinesCount == 2
            ? Math.round(footerLineStep * 2.0f + 4.0f)
            : footerLinesCount == 1 ? Math.round(footerLineStep) : 0;

        // The body gets what remains after the padding, the header height already consumed, the
        // footer reserve and an 8px margin. It is floored at 24 so tiny boards still get a row
        // height.
        int availableBodyPx = boardPixelH
            - padTop
            - padBottom
            - (y - (-(boardPixelH / 2) + padTop))
            - footerReservePx
            - 8;
        if (availableBodyPx < 24) {
            availableBodyPx = 24;
        }

        float targetLinePx = availableBodyPx / (float) Math.max(1, rows);
        float baseLinePx = font.field_2000 + 2;
        float bodyScale = BoardLayout.clampBodyScale(targetLinePx / baseLinePx);

        float bodyLineHeight = baseLinePx * bodyScale;
        // Rows spread so the last row ends at the bottom of the body area, without overlapping.
        // Example: 200px available, 10px lines and 5 rows give a step of 190/4 = 47.5.
        float bodyLineStep = rows <= 1 ? 0.0f : Math.max(bodyLineHeight, (availableBodyPx - bodyLineHeight) / (rows - 1.0f));
        int colWidth = (xRight - xLeft) / columns;
        int padCol = BoardLayout.columnInnerPadding(width);
        float maxColTextW = colWidth - padCol * 2;

        int maxLines = Math.min(lines.size(), columns * rows);
        for (int i = 0; i < maxLines; i++) {
            String s = resolveText(lines.method_10608(i));
            if (s == null || s.isEmpty()) {
                continue;
            }
            // Lines fill a column top to bottom before moving right. Example: with 5 rows, index 7
            // lands in column 1, row 2.
            int col = i / rows;
            int row = i % rows;
            if (col >= columns) {
                break;
            }
            float colCenter = xLeft + col * colWidth + (colWidth / 2.0f);
            float yy = y + row * bodyLineStep;
            int color = style.bodyColor;

            // The first three indices always get the place colors, whichever column they fall in.
            // Skipped empty lines still keep their index.
            if (i == 0) {
                color = style.firstPlaceColor;
            }
            if (i == 1) {
                color = style.secondPlaceColor;
            }
            if (i == 2) {
                color = style.thirdPlaceColor;
            }

            drawCenteredFit(font, poseStack, bufferSource, s, colCenter, yy, color, packedLight, maxColTextW, bodyScale);
        }

        if (footerLine1 != null && !footerLine1.isEmpty()) {
            // The footer is anchored upward from the bottom padding. A second line sits one step
            // plus 2px below the first.
            float yFooterBase = (boardPixelH / 2.0f) - padBottom - (footerLinesCount == 2 ? footerLineStep * 2.0f : footerLineStep);
            if (footerLinesCount == 2) {
                drawCenteredFit(font, poseStack, bufferSource, footerLine1, centerX, yFooterBase, style.footerColor, packedLight, maxTextW, footerMaxScale);
                drawCenteredFit(font, poseStack, bufferSource, footerLine2, centerX, yFooterBase + footerLineStep + 2f, style.footerColor, packedLight, maxTextW, footerMaxScale);
            } else {
                drawCenteredFit(font, poseStack, bufferSource, footerLine1, centerX, yFooterBase, style.footerColor, packedLight, maxTextW, footerMaxScale);
            }
        }
        poseStack.method_22909();
    }

    private static class_2960 textureForSize(int w, int h) {
        w = Math.max(1, Math.min(5, w));
        // Height is clamped to at least 2, e.g. a 7x1 board uses leaderboard_board_5x2.png.
        h = Math.max(2, Math.min(5, h));
        return class_2960.method_60655("cobblemon_leaderboards", "textures/entity/leaderboard_board_" + w + "x" + h + ".png");
    }

    /**
     * Scales text down to fit maxWidthPx, never above maxScale and never below 0.01. Empty-width
     * text draws nothing and returns 1.0. Example: 200px text with a 100px limit and maxScale 1.5
     * uses 0.5.
     */
    private static float drawCenteredFit(
        class_327 font,
        class_4587 poseStack,
        class_4597 bufferSource,
        String text,
        float centerX,
        float y,
        int color,
        int packedLight,
        float maxWidthPx,
        float maxScale
    ) {
        int tw = font.method_1727(text);
        if (tw <= 0) {
            return 1.0f;
        }
        float fit = maxWidthPx / (float) tw;
        float usedScale = Math.min(maxScale, fit);
        if (usedScale <= 0.01f) {
            usedScale = 0.01f;
        }

        poseStack.method_22903();
        poseStack.method_46416(centerX, y, 0.0F);
        poseStack.method_22905(usedScale, usedScale, 1.0F);
        font.method_27521(
            text,
            -(tw / 2.0f),
            0.0F,
            color,
            false,
            poseStack.method_23760().method_23761(),
            bufferSource,
            class_327.class_6415.field_33995,
            0,
            packedLight
        );
        poseStack.method_22909();
        return usedScale;
    }

    /**
     * Live footers are recomputed every frame from the wall clock, so countdowns advance without a
     * new payload.
     */
    private static String resolveFooter(class_2487 payload) {
        String footer = resolveText(payload.method_10558("footer"));
        if (!payload.method_10577("liveFooter")) {
            return footer;
        }
        String liveFooterMode = payload.method_10558("liveFooterMode");
        if ("event".equalsIgnoreCase(liveFooterMode)) {
            long now = System.currentTimeMillis();
            long startEpochMs = payload.method_10537("eventStartEpochMs");
            long endEpochMs = payload.method_10537("eventEndEpochMs");
            String status = payload.method_10558("eventStatus");
            // Countdowns are clamped at zero. Any status other than the three named ones shows the
            // ended text.
            return switch (status) {
                case "PLANNED" -> class_1074.method_4662(
                    "cobblemon_leaderboards.event.footer.planned",
                    LeaderboardsConfig.formatCompactDurationMs(Math.max(0L, startEpochMs - now))
                );
                case "ACTIVE" -> class_1074.method_4662(
                    "cobblemon_leaderboards.event.footer.active",
                    LeaderboardsConfig.formatCompactDurationMs(Math.max(0L, endEpochMs - now))
                );
                case "DISABLED" -> class_1074.method_4662("cobblemon_leaderboards.event.footer.disabled");
                default -> class_1074.method_4662("cobblemon_leaderboards.event.footer.ended");
            };
        }
        long lastRefreshEpochMs = payload.method_10537("lastRefreshEpochMs");
        long refreshIntervalMs = payload.method_10537("refreshIntervalMs");
        // A non-positive stored interval falls back to the configured one.
        if (refreshIntervalMs <= 0L) {
            refreshIntervalMs = LeaderboardsConfig.refreshIntervalMs();
        }
        String every = LeaderboardsConfig.formatDurationMs(refreshIntervalMs);
        if (lastRefreshEpochMs <= 0L) {
            return class_1074.method_4662("cobblemon_leaderboards.footer.never", every);
        }
        long now = System.currentTimeMillis();
        long since = Math.max(0L, now - lastRefreshEpochMs);
        // Example: a 300000ms interval refreshed 120000ms ago shows 180000ms until next. Once the
        // interval has passed, it shows 0.
        long nextIn = Math.max(0L, refreshIntervalMs - since);
        String sinceText = LeaderboardsConfig.formatDurationMs(since);
        String nextText = LeaderboardsConfig.formatDurationMs(nextIn);
        return class_1074.method_4662("cobblemon_leaderboards.footer.updated", sinceText, nextText, every);
    }

    /**
     * The format is "tr:key|arg|arg". The -1 split keeps trailing empty args, e.g. "tr:k|a|" gives
     * args "a" and "". Text with an empty key is returned unchanged.
     */
    private static String resolveText(String raw) {
        if (raw == null || raw.isEmpty() || !raw.startsWith(TRANSLATABLE_PREFIX)) {
            return raw;
        }

        String encoded = raw.substring(TRANSLATABLE_PREFIX.length());
        String[] parts = encoded.split("\\|", -1);
        if (parts.length == 0 || parts[0].isEmpty()) {
            return raw;
        }

        Object[] args = new Object[Math.max(0, parts.length - 1)];
        for (int i = 1; i < parts.length; i++) {
            args[i - 1] = parts[i];
        }
        return class_1074.method_4662(parts[0], args);
    }
}
