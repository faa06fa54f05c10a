// Stand-in for blaze3d's RenderPipeline: only named here, nothing is rendered.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
