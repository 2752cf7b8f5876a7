// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod sends, named by their field (the mod's use names none).
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123760_ = new SimpleParticleType("particle_123760");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("particle_123762");
    public static final SimpleParticleType f_123771_ = new SimpleParticleType("particle_123771");
    public static final SimpleParticleType f_123792_ = new SimpleParticleType("particle_123792");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("particle_123810");
    public static final SimpleParticleType f_175827_ = new SimpleParticleType("particle_175827");
}
