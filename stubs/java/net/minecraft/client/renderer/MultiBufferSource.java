// Stand-in for Minecraft's MultiBufferSource (not the real library): vertex buffers per render type; BufferSource records them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import java.util.ArrayList;
import java.util.List;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * Stand-in buffer source that keeps, instead of uploading, what a frame draws: every vertex with its
     * render type, and every text the Font draws into it.
     */
    class BufferSource implements MultiBufferSource {
        private final List<Vertex> vertices = new ArrayList<>();
        private final List<Text> texts = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return new Recorder(renderType);
        }

        /** Ends the frame's batch: the recorded vertices and texts stay readable. */
        public void endBatch() {
        }

        public List<Vertex> vertices() {
            return vertices;
        }

        public List<Text> texts() {
            return texts;
        }

        /** Called by Font.drawInBatch. */
        public void addText(Text text) {
            texts.add(text);
        }

        /** A drawn vertex; colour is ARGB, uv1 the overlay and uv2 the light coordinates. */
        public record Vertex(RenderType renderType, Vector3f position, int color, float u, float v, int overlay, int light, Vector3f normal) {
        }

        /** A text drawn at (x, y) under {@code pose}, with its colour as passed (RGB or ARGB). */
        public record Text(String text, float x, float y, int color, Matrix4f pose) {
        }

        private final class Recorder implements VertexConsumer {
            private final RenderType renderType;
            private Vector3f position;
            private int color = -1;
            private float u;
            private float v;
            private int overlay;
            private int light;

            Recorder(RenderType renderType) {
                this.renderType = renderType;
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                position = new Vector3f(x, y, z);
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                color = alpha << 24 | red << 16 | green << 8 | blue;
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                this.u = u;
                this.v = v;
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                overlay = u | v << 16;
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                light = u | v << 16;
                return this;
            }

            /** The normal is the last attribute of an entity vertex, so it completes the vertex. */
            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                vertices.add(new Vertex(renderType, position, color, u, v, overlay, light, new Vector3f(x, y, z)));
                return this;
            }
        }
    }
}
