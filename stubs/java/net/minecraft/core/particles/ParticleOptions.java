// Stand-in for Minecraft's ParticleOptions: what a particle spawn call is given (particles are not drawn here).
package net.minecraft.core.particles;

/**
 * No getType(), unlike Minecraft's ParticleOptions.
 */
public interface ParticleOptions {
}
