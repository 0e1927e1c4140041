package net.alrinix.cobblemonleaderboards.item;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.alrinix.cobblemonleaderboards.display.DisplayManager;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardDefinition;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardScope;
import net.alrinix.cobblemonleaderboards.leaderboard.LeaderboardType;
import net.alrinix.cobblemonleaderboards.state.ModState;
import net.alrinix.cobblemonleaderboards.text.ServerText;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The board wand: a blaze rod marked in its custom data. The first use on a block sets the first
 * corner and the mounting face, the second the opposite corner, after which the owner sees a
 * preview board.
 */
public final class WandItemHelper {
    public static final String WAND_TAG = "cobblemon_leaderboards_wand";

    private WandItemHelper() {
    }

    public static ItemStack createWand() {
        ItemStack stack = new ItemStack(Items.BLAZE_ROD);
        stack.set(DataComponents.CUSTOM_NAME, ServerText.literal("cobblemon_leaderboards.command.wand.name"));
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(WAND_TAG, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static boolean isWand(ItemStack stack) {
        if (!stack.is(Items.BLAZE_ROD)) {
            return false;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().getBoolean(WAND_TAG);
    }

    /**
     * PASS for anything but the wand. The client only reports success; the server records the
     * corner and, once the selection is complete and flat on a wall, shows the preview.
     */
    public static InteractionResult useOn(UseOnContext context, Map<UUID, ModState.WandSelection> selections) {
        if (!isWand(context.getItemInHand())) {
            return InteractionResult.PASS;
        }
        if (context.getLevel().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }

        String dimension = player.serverLevel().dimension().location().toString();
        BlockPos pos = context.getClickedPos();
        ModState.WandSelection current = selections.get(player.getUUID());
        // A new selection starts after a complete one, or when the first corner is in another
        // dimension.
        if (current == null || current.isComplete() || !current.dimension().equals(dimension)) {
            Direction face = context.getClickedFace();
            selections.put(player.getUUID(), new ModState.WandSelection(dimension, pos, null, face));
            player.sendSystemMessage(ServerText.literal("cobblemon_leaderboards.command.wand.first", formatPos(pos), face.getName()));
            return InteractionResult.SUCCESS;
        }

        ModState.WandSelection selection = new ModState.WandSelection(dimension, current.first(), pos, current.face());
        selections.put(player.getUUID(), selection);
        player.sendSystemMessage(ServerText.literal("cobblemon_leaderboards.command.wand.second", formatPos(pos)));
        if (!isWall(selection)) {
            player.sendSystemMessage(ServerText.literal("cobblemon_leaderboards.command.wand.not_wall"));
            return InteractionResult.SUCCESS;
        }

        LeaderboardDefinition preview = boardDefinition("preview", selection, LeaderboardType.POKEDEX_COMPLETION);
        String size = preview.width() + "x" + preview.height() + " " + selection.face().getName();
        DisplayManager.showBoardPreview(player.serverLevel(), player.getUUID(), preview, "preview", size);
        player.sendSystemMessage(ServerText.literal("cobblemon_leaderboards.command.wand.preview", size));
        return InteractionResult.SUCCESS;
    }

    /**
     * True when the selection is complete, its face is horizontal and both corners lie in the wall
     * plane that face belongs to.
     */
    public static boolean isWall(ModState.WandSelection selection) {
        if (!selection.isComplete() || !selection.face().getAxis().isHorizontal()) {
            return false;
        }
        return selection.face().getAxis() == Direction.Axis.X
                ? selection.first().getX() == selection.second().getX()
                : selection.first().getZ() == selection.second().getZ();
    }

    /** A LOCAL manual board over the selected wall, mounted on and facing the clicked face. */
    public static LeaderboardDefinition boardDefinition(String key, ModState.WandSelection selection, LeaderboardType type) {
        return new LeaderboardDefinition(key, selection.dimension(), selection.first(), selection.second(),
                selection.face(), selection.face(), type, LeaderboardDefinition.DisplayMode.BOARD, 10, null, 0L,
                new ArrayList<>(), LeaderboardScope.LOCAL, LeaderboardDefinition.SourceType.MANUAL, null, null);
    }

    public static String formatPos(BlockPos pos) {
        return String.format(Locale.ROOT, "%d, %d, %d", pos.getX(), pos.getY(), pos.getZ());
    }
}
