/*
 * Draws leaderboard boards on the client each frame. renderWorld finds armor stands near the
 * camera, reads each one's NBT payload through BoardMarkerHelper and hands non-empty ones to
 * renderPayload. That turns the board to its facing, draws a textured quad of width by height
 * blocks, and lays text on it in a space of 128 pixels per block with y growing downward: header
 * from the top, a column-major grid of body lines, and a footer pinned to the bottom. Strings
 * starting with tr: are translation keys, and live footers are rebuilt from payload timestamps
 * against the local clock every frame.
 */
package net.alrinix.cobblemonleaderboards.fabric.client;

import net.alrinix.cobblemonleaderboards.client.BoardLayout;
import net.alrinix.cobblemonleaderboards.config.LeaderboardsConfig;
import net.alrinix.cobblemonleaderboards.display.BoardMarkerHelper;
import net.alrinix.cobblemonleaderboards.leaderboard.BoardStyle;
import net.alrinix.cobblemonleaderboards.world.LeaderboardBoardEntity;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.LevelRenderer;
import com.mojang.math.Axis;

import org.joml.Matrix4f;

public final class LeaderboardBoardRenderer {
    /**
     * Pushes text 0.03 blocks in front of the quad so glyphs do not share the texture's plane.
     */
    private static final float TEXT_Z_OFFSET = 0.03F;
    private static final String TRANSLATABLE_PREFIX = "tr:";
    /**
     * Applied on each side of the camera point, so the search box is 512 blocks across.
     */
    private static final double RENDER_RANGE = 256.0D;

    private LeaderboardBoardRenderer() {
    }

    public static void renderWorld(Minecraft client, PoseStack poseStack, MultiBufferSource bufferSource, Vec3 cameraPos) {
        if (client.level == null) {
            return;
        }

        AABB search = new AABB(cameraPos, cameraPos).inflate(RENDER_RANGE);
        for (ArmorStand armorStand : client.level.getEntitiesOfClass(ArmorStand.class, search)) {
            CompoundTag payload = BoardMarkerHelper.getPayload(armorStand);
            // Armor stands without a board payload are skipped.
            if (payload == null || payload.isEmpty()) {
                continue;
            }

            // Light is sampled once at the stand's block and reused for the quad and all its text.
            int packedLight = LevelRenderer.getLightColor(client.level, BlockPos.containing(
                armorStand.getX(),
                armorStand.getY(),
                armorStand.getZ()
            ));

            poseStack.pushPose();
            // The pose stack here is camera-relative, so the stand's world position is offset by
            // the camera position.
            poseStack.translate(
                armorStand.getX() - cameraPos.x,
                armorStand.getY() - cameraPos.y,
                armorStand.getZ() - cameraPos.z
            );
            renderPayload(payload, poseStack, bufferSource, packedLight);
            poseStack.popPose();
        }
    }

    private static void renderPayload(CompoundTag payload, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Missing keys read as 0; clamping to 1 keeps the quad visible and the later divisions by
        // rows and columns away from zero.
        int width = Math.max(1, payload.getInt("width"));
        int height = Math.max(1, payload.getInt("height"));
        int columns = Math.max(1, payload.getInt("columns"));
        int rows = Math.max(1, payload.getInt("rows"));

        BoardStyle style = BoardStyle.fromTag(payload.getCompound("style"));

        Direction facing = LeaderboardBoardEntity.payloadFacing(payload);
        poseStack.pushPose();
        // The yaw turns the quad's +Z normal toward the facing; any other direction, such as UP,
        // keeps the unrotated south-facing orientation.
        float baseYaw = switch (facing) {
            case NORTH -> 180.0f;
            case SOUTH -> 0.0f;
            case WEST -> -90.0f;
            case EAST -> 90.0f;
            default -> 0.0f;
        };
        poseStack.mulPose(Axis.YP.rotationDegrees(baseYaw));

        ResourceLocation tex = textureForSize(width, height);
        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityCutoutNoCull(tex));

        // The quad is centred on the stand: a 3x2 board spans x from -1.5 to 1.5 and y from -1 to
        // 1.
        float x0 = -width / 2.0f;
        float x1 = width / 2.0f;
        float y0 = -height / 2.0f;
        float y1 = height / 2.0f;
        float z = 0.0f;

        Matrix4f mat = poseStack.last().pose();

        // Vertices run top-left, top-right, bottom-right, bottom-left with UV (0,0) at top-left,
        // mapping the whole texture upright; the white colour leaves the texture's colours
        // unchanged.
        vc.addVertex(mat, x0, y1, z).setColor(255, 255, 255, 255).setUv(0.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(0.0f, 0.0f, 1.0f);
        vc.addVertex(mat, x1, y1, z).setColor(255, 255, 255, 255).setUv(1.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(0.0f, 0.0f, 1.0f);
        vc.addVertex(mat, x1, y0, z).setColor(255, 255, 255, 255).setUv(1.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(0.0f, 0.0f, 1.0f);
        vc.addVertex(mat, x0, y0, z).setColor(255, 255, 255, 255).setUv(0.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(0.0f, 0.0f, 1.0f);

        Font font = Minecraft.getInstance().font;
        String headerTitle = resolveText(payload.getString("headerTitle"));
        String headerSubtitle = resolveText(payload.getString("headerSubtitle"));
        String footer = resolveFooter(payload);
        ListTag lines = payload.getList("lines", Tag.TAG_STRING);

        // The offset is applied before scaling, so it is measured in blocks rather than board
        // pixels.
        poseStack.translate(0.0D, 0.0D, TEXT_Z_OFFSET);

        int boardPixelW = width * 128;
        int boardPixelH = height * 128;
        // Both ratios reduce to 1/128, so one board pixel is 1/128 block at any size. The negative
        // y scale makes glyphs, drawn with y downward, appear upright, and board y grows toward
        // the bottom.
        float baseScale = Math.min((float) width / boardPixelW, (float) height / boardPixelH);
        poseStack.scale(baseScale, -baseScale, baseScale);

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
            // The advance follows the scale the title was drawn at: with a line height of 9 and a
            // used scale of 2, y moves down round(14 * 2) = 28 pixels.
            y += Math.round((font.lineHeight + 5) * usedScale);
        }
        if (!headerSubtitle.isEmpty()) {
            float usedScale = drawCenteredFit(font, poseStack, bufferSource, headerSubtitle, centerX, y, style.subtitleColor, packedLight, maxTextW, subtitleMaxScale);
            y += Math.round((font.lineHeight + 12) * usedScale);
        } else {
            // Without a subtitle only a fixed 8-pixel gap is added, whether or not a title was
            // drawn.
            y += 8;
        }

        // Reserve space for up to two footer lines
        float footerMaxScale = BoardLayout.footerMaxScale(height);
        BoardLayout.FooterLines footerLines = BoardLayout.splitFooter(footer, font::width, maxTextW);
        String footerLine1 = footerLines.first();
        String footerLine2 = footerLines.second();
        int footerLinesCount = footerLines.lineCount();
        float footerLineStep = (font.lineHeight + 2) * footerMaxScale;
        int footerReservePx = footerLinesCount == 2
            ? Math.round(footerLineStep * 2.0f + 4.0f)
            : footerLinesCount == 1 ? Math.round(footerLineStep) : 0;

        // Body height is the board minus both paddings, the header's consumed height (the cursor's
        // distance from its start), the footer reserve and an 8-pixel gap, floored at 24.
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
        float baseLinePx = font.lineHeight + 2;
        float bodyScale = BoardLayout.clampBodyScale(targetLinePx / baseLinePx);

        float bodyLineHeight = baseLinePx * bodyScale;
        // One row needs no step; otherwise rows spread so the last one ends at the bottom of the
        // body area, but never closer than one line height: 200 pixels, 5 rows and a 22-pixel line
        // give max(22, 178 / 4) = 44.5.
        float bodyLineStep = rows <= 1 ? 0.0f : Math.max(bodyLineHeight, (availableBodyPx - bodyLineHeight) / (rows - 1.0f));
        // Integer division leaves any remainder unused at the right; each column's text fits its
        // width minus inner padding on both sides.
        int colWidth = (xRight - xLeft) / columns;
        int padCol = BoardLayout.columnInnerPadding(width);
        float maxColTextW = colWidth - padCol * 2;

        // Only columns * rows slots exist, so extra lines are not drawn; slots fill column by
        // column, so with 5 rows index 7 lands in column 1, row 2.
        int maxLines = Math.min(lines.size(), columns * rows);
        for (int i = 0; i < maxLines; i++) {
            String s = resolveText(lines.getString(i));
            // A blank entry still takes its slot, leaving a gap in the grid.
            if (s == null || s.isEmpty()) {
                continue;
            }
            int col = i / rows;
            int row = i % rows;
            if (col >= columns) {
                break;
            }
            float colCenter = xLeft + col * colWidth + (colWidth / 2.0f);
            float yy = y + row * bodyLineStep;
            int color = style.bodyColor;

            // Podium colours go by slot index, not by the text of the entry.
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
            // The first footer line starts one or two steps above the bottom padding; a second
            // line sits one step plus 2 pixels lower.
            float yFooterBase = (boardPixelH / 2.0f) - padBottom - (footerLinesCount == 2 ? footerLineStep * 2.0f : footerLineStep);
            if (footerLinesCount == 2) {
                drawCenteredFit(font, poseStack, bufferSource, footerLine1, centerX, yFooterBase, style.footerColor, packedLight, maxTextW, footerMaxScale);
                drawCenteredFit(font, poseStack, bufferSource, footerLine2, centerX, yFooterBase + footerLineStep + 2f, style.footerColor, packedLight, maxTextW, footerMaxScale);
            } else {
                drawCenteredFit(font, poseStack, bufferSource, footerLine1, centerX, yFooterBase, style.footerColor, packedLight, maxTextW, footerMaxScale);
            }
        }
        poseStack.popPose();
    }

    /**
     * The size in the texture name is clamped to 1–5 wide and 2–5 tall, so a 7x1 board picks the
     * 5x2 texture, stretched over the 7x1 quad.
     */
    private static ResourceLocation textureForSize(int w, int h) {
        w = Math.max(1, Math.min(5, w));
        h = Math.max(2, Math.min(5, h));
        return ResourceLocation.fromNamespaceAndPath("cobblemon_leaderboards", "textures/entity/leaderboard_board_" + w + "x" + h + ".png");
    }

    /**
     * Draws text centred on centerX, shrunk to fit maxWidthPx but kept between 0.01 and maxScale,
     * and returns the scale used so callers can advance their cursor. A 200-pixel string with 100
     * pixels of room and maxScale 2 draws at 0.5; zero-width text draws nothing and reports 1.
     */
    private static float drawCenteredFit(
        Font font,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        String text,
        float centerX,
        float y,
        int color,
        int packedLight,
        float maxWidthPx,
        float maxScale
    ) {
        int tw = font.width(text);
        if (tw <= 0) {
            return 1.0f;
        }
        float fit = maxWidthPx / tw;
        float usedScale = Math.min(maxScale, fit);
        if (usedScale <= 0.01f) {
            usedScale = 0.01f;
        }

        poseStack.pushPose();
        poseStack.translate(centerX, y, 0.0F);
        poseStack.scale(usedScale, usedScale, 1.0F);
        font.drawInBatch(
            text,
            -(tw / 2.0f),
            0.0F,
            color,
            false,
            poseStack.last().pose(),
            bufferSource,
            Font.DisplayMode.POLYGON_OFFSET,
            0,
            packedLight
        );
        poseStack.popPose();
        return usedScale;
    }

    /**
     * A live footer ignores the stored footer text and is rebuilt from timestamps on every frame.
     */
    private static String resolveFooter(CompoundTag payload) {
        String footer = resolveText(payload.getString("footer"));
        if (!payload.getBoolean("liveFooter")) {
            return footer;
        }
        String liveFooterMode = payload.getString("liveFooterMode");
        // Countdowns run to the start while planned and to the end while active, clamped at zero;
        // any other status, including a missing one read as empty, shows the ended text.
        if ("event".equalsIgnoreCase(liveFooterMode)) {
            long now = System.currentTimeMillis();
            long startEpochMs = payload.getLong("eventStartEpochMs");
            long endEpochMs = payload.getLong("eventEndEpochMs");
            String status = payload.getString("eventStatus");
            return switch (status) {
                case "PLANNED" -> I18n.get(
                    "cobblemon_leaderboards.event.footer.planned",
                    LeaderboardsConfig.formatCompactDurationMs(Math.max(0L, startEpochMs - now))
                );
                case "ACTIVE" -> I18n.get(
                    "cobblemon_leaderboards.event.footer.active",
                    LeaderboardsConfig.formatCompactDurationMs(Math.max(0L, endEpochMs - now))
                );
                case "DISABLED" -> I18n.get("cobblemon_leaderboards.event.footer.disabled");
                default -> I18n.get("cobblemon_leaderboards.event.footer.ended");
            };
        }
        long lastRefreshEpochMs = payload.getLong("lastRefreshEpochMs");
        long refreshIntervalMs = payload.getLong("refreshIntervalMs");
        // A non-positive interval in the payload falls back to the locally configured refresh
        // interval.
        if (refreshIntervalMs <= 0L) {
            refreshIntervalMs = LeaderboardsConfig.refreshIntervalMs();
        }
        String every = LeaderboardsConfig.formatDurationMs(refreshIntervalMs);
        if (lastRefreshEpochMs <= 0L) {
            return I18n.get("cobblemon_leaderboards.footer.never", every);
        }
        long now = System.currentTimeMillis();
        long since = Math.max(0L, now - lastRefreshEpochMs);
        // Payload timestamps are compared with this client's clock and clamped at zero: with a
        // 600000 ms interval refreshed 150000 ms ago, the footer shows 150000 ms since and 450000
        // ms until the next.
        long nextIn = Math.max(0L, refreshIntervalMs - since);
        String sinceText = LeaderboardsConfig.formatDurationMs(since);
        String nextText = LeaderboardsConfig.formatDurationMs(nextIn);
        return I18n.get("cobblemon_leaderboards.footer.updated", sinceText, nextText, every);
    }

    /**
     * tr:key|arg1|arg2 becomes I18n.get(key, arg1, arg2); anything else, including null, empty and
     * a marker with an empty key, is returned unchanged.
     */
    private static String resolveText(String raw) {
        if (raw == null || raw.isEmpty() || !raw.startsWith(TRANSLATABLE_PREFIX)) {
            return raw;
        }

        String encoded = raw.substring(TRANSLATABLE_PREFIX.length());
        // The -1 limit keeps trailing empty pieces, so tr:key| passes one empty argument.
        String[] parts = encoded.split("\\|", -1);
        if (parts.length == 0 || parts[0].isEmpty()) {
            return raw;
        }

        Object[] args = new Object[Math.max(0, parts.length - 1)];
        for (int i = 1; i < parts.length; i++) {
            args[i - 1] = parts[i];
        }
        return I18n.get(parts[0], args);
    }
}
