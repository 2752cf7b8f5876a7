// Stand-in for Minecraft's EntityType: the factory, size and id of one kind of entity.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Zombie> f_20501_ = Builder.m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20702_(8).m_20712_("minecraft:zombie");
    public static final EntityType<Sheep> f_20520_ = Builder.m_20704_(Sheep::new, MobCategory.CREATURE).m_20699_(0.9F, 1.3F).m_20702_(10).m_20712_("minecraft:sheep");
    public static final EntityType<Player> PLAYER = Builder.m_20704_((EntityFactory<Player>) null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("minecraft:player");
    public static final EntityType<ItemEntity> ITEM = Builder.m_20704_((EntityFactory<ItemEntity>) null, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("minecraft:item");
    // The vanilla kinds that can be made are in the entity registry too (the console's :summon looks them up there).
    static { for (EntityType<?> t : new EntityType<?>[] {f_20501_, f_20520_}) net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.register(new net.minecraft.resources.ResourceLocation("minecraft", t.id.substring(10)), t); }

    private final EntityFactory<T> factory;
    final float width, height;
    private final int clientTrackingRange, updateInterval;
    private final String id;

    public EntityType(EntityFactory<T> factory, float width, float height, int clientTrackingRange, int updateInterval, String id) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.clientTrackingRange = clientTrackingRange;
        this.updateInterval = updateInterval;
        this.id = id;
    }

    // A new entity of this type in the level (attributes from the set collected at load), or null if it has no factory.
    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    @Override
    public String toString() { return id.contains(":") ? id : "minecraft:" + id; }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F, height = 1.8F;
        private int clientTrackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The category argument is dropped here, unlike Minecraft, whose builder keeps it so that
         * the built type reports it as its category.
         */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        public Builder<T> m_20699_(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> m_20702_(int range) { this.clientTrackingRange = range; return this; }
        public Builder<T> m_20717_(int interval) { this.updateInterval = interval; return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, width, height, clientTrackingRange, updateInterval, id); }
    }
}
