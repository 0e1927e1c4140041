// Stand-in for Fabric API's WorldRenderContext (not the real library): just what this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import org.jetbrains.annotations.Nullable;

public interface WorldRenderContext {
    /** The camera-relative pose stack of the frame; null in some render paths. */
    @Nullable
    PoseStack matrixStack();

    @Nullable
    MultiBufferSource consumers();

    Camera camera();
}
