// Stand-in for Minecraft's InteractionResultHolder: the object an interaction hands back.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final T object;

    private InteractionResultHolder(T object) {
        this.object = object;
    }

    /**
     * Only the object is kept; the isClientSide flag and any result are dropped.
     */
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean isClientSide) {
        return new InteractionResultHolder<>(object);
    }

    public static <T> InteractionResultHolder<T> pass(T object) { return new InteractionResultHolder<>(object); }

    public T getObject() { return object; }
}
