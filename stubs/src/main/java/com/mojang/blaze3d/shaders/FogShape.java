// Stand-in for Minecraft's FogShape: the shape of the fog volume.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE,
    CYLINDER
}
