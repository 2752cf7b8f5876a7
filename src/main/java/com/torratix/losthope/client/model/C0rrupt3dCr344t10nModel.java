/*
 * Supplies the GeckoLib model for C0rrupt3dCr344t10nEntity by mapping every entity instance to the
 * same three lost_hope resources: geometry, texture and animation. The locations are built once as
 * static constants, so each getter returns the same shared object and never reads its entity
 * argument.
 */
package com.torratix.losthope.client.model;

import com.torratix.losthope.C0rrupt3dCr344t10nEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class C0rrupt3dCr344t10nModel
        extends GeoModel<C0rrupt3dCr344t10nEntity> {
    /**
     * Paths are relative to the lost_hope namespace, so the files live under that namespace's
     * asset folders geo/, textures/entity/ and animations/.
     */
    private static final ResourceLocation MODEL =
            new ResourceLocation(
                    "lost_hope",
                    "geo/c0rrupt3d_cr344t10n.geo.json");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation(
                    "lost_hope",
                    "textures/entity/c0rrupt3d_cr344t10n.png");

    private static final ResourceLocation ANIMATION =
            new ResourceLocation(
                    "lost_hope",
                    "animations/c0rrupt3d_cr344t10n.animation.json");

    @Override
    public ResourceLocation getModelResource(
            C0rrupt3dCr344t10nEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(
            C0rrupt3dCr344t10nEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(
            C0rrupt3dCr344t10nEntity entity) {
        return ANIMATION;
    }
}
