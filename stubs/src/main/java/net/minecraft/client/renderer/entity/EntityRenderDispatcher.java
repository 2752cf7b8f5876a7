// Stand-in for Minecraft's EntityRenderDispatcher: draws the entities near the camera with the registered renderers.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.fml.ModLoader;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class EntityRenderDispatcher {
    private static final int MAX_SHOWN = 8;
    private static final List<String> notes = new ArrayList<>();
    private final EntityRendererProvider.Context context = new EntityRendererProvider.Context(new ItemInHandRenderer(), new ModelManager());
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    // A render layer tells what it drew on the entity being rendered.
    public static void note(String text) {
        notes.add(text);
    }

    // One line per entity drawn (nearest first, at most eight), leaving out the camera's own entity.
    public List<String> render(ClientLevel level, Entity camera, Entity cameraServer, double range) {
        AABB box = camera.m_20191_().m_82400_(range);
        List<Entity> seen = new ArrayList<>(level.m_6443_(Entity.class, box, e -> e != camera && e != cameraServer && e.m_6084_()));
        seen.sort(Comparator.comparingDouble(camera::m_20280_));
        List<String> lines = new ArrayList<>();
        for (Entity entity : seen.subList(0, Math.min(MAX_SHOWN, seen.size()))) lines.add(render(entity));
        if (seen.size() > MAX_SHOWN) lines.add((seen.size() - MAX_SHOWN) + " more entities further away");
        return lines;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private String render(Entity entity) {
        StringBuilder line = new StringBuilder(String.format("entity %s #%d at %.1f %.1f %.1f", entity.getType(), entity.getId(),
                entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
        if (entity.m_20145_()) line.append(" invisible");
        EntityRenderer renderer = renderer(entity.getType());
        if (renderer != null) {
            line.append(" texture ").append(renderer.m_5478_(entity)).append(String.format(" shadow %.2f", renderer.f_114477_));
            if (renderer instanceof GeoEntityRenderer geo) line.append(' ').append(geo.files(entity));
            notes.clear();
            if (renderer instanceof LivingEntityRenderer living && entity instanceof LivingEntity) {
                // Layers get a new pose stack, an empty buffer source, fixed light and zero limb
                // swing, partial tick and head yaw, where Minecraft passes the frame's real
                // values.
                for (Object layer : living.layers) {
                    ((RenderLayer) layer).m_6494_(new PoseStack(), new MultiBufferSource() { }, 0xF000F0, entity,
                            0.0F, 0.0F, 0.0F, entity.f_19797_, 0.0F, entity.m_146909_());
                }
            }
            if (!notes.isEmpty()) line.append(", ").append(String.join(", ", notes));
        }
        if (entity instanceof GeoAnimatable geo) {
            boolean moving = entity.m_20184_().m_165925_() > 1.0E-6;
            List<String> playing = new ArrayList<>();
            for (AnimationController<?> controller : geo.getAnimatableInstanceCache().controllers()) playing.add(controller.animate(moving));
            line.append(" animations ").append(String.join(", ", playing));
        }
        return line.toString();
    }

    private EntityRenderer<?> renderer(EntityType<?> type) {
        // Minecraft builds every renderer when resources reload; this stub makes each on first use
        // and caches it, null included.
        if (renderers.containsKey(type)) return renderers.get(type);
        EntityRenderersEvent.RegisterRenderers registered = ModLoader.renderers();
        EntityRendererProvider<?> provider = registered == null ? null : registered.getRenderers().get(type);
        EntityRenderer<?> renderer = provider == null ? null : provider.create(context);
        renderers.put(type, renderer);
        return renderer;
    }
}
