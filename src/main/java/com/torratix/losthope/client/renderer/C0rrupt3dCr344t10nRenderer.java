/*
 * Renders C0rrupt3dCr344t10nEntity through GeckoLib's GeoEntityRenderer, giving each renderer
 * instance its own new C0rrupt3dCr344t10nModel.
 */
package com.torratix.losthope.client.renderer;

import com.torratix.losthope.C0rrupt3dCr344t10nEntity;
import com.torratix.losthope.client.model.C0rrupt3dCr344t10nModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class C0rrupt3dCr344t10nRenderer
        extends GeoEntityRenderer<C0rrupt3dCr344t10nEntity> {
    public C0rrupt3dCr344t10nRenderer(
            EntityRendererProvider.Context context
    ) {
        super(
                context,
                new C0rrupt3dCr344t10nModel()
        );

        // Assigned after super returns, so 0.35F replaces any value the base constructor gave
        // f_114477_.
        this.f_114477_ = 0.35F;
    }
}
