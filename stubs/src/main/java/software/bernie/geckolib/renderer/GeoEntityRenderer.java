// Stand-in for GeckoLib's GeoEntityRenderer: an entity renderer driven by a GeoModel.
package software.bernie.geckolib.renderer;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib's renderer loads the baked model and renders it; this one only names the texture and,
 * through files, checks that the model's resources exist.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public ResourceLocation m_5478_(T animatable) {
        return model.getTextureResource(animatable);
    }

    // What the model names for this animatable, read from the classpath (geometry and animations as JSON);
    // a file that is not there fails the render.
    public String files(T animatable) {
        ResourceLocation geo = model.getModelResource(animatable), animation = model.getAnimationResource(animatable);
        read(geo, true);
        read(m_5478_(animatable), false);
        read(animation, true);
        return "geo " + geo + " animation " + animation;
    }

    private static void read(ResourceLocation id, boolean json) {
        String path = "assets/" + id.toString().replace(':', '/');
        try (InputStream in = GeoEntityRenderer.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("GeckoLib resource " + id + " is missing (no " + path + " on the classpath)");
            if (json) JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
