// Stand-in for Minecraft's InteractionResultHolder: an interaction result with the resulting object.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) { this.result = result; this.object = object; }
    public InteractionResult m_19089_() { return result; }
    public T m_19095_() { return object; }
    public InteractionResult getResult() { return result; }
    public T getObject() { return object; }
    public static <T> InteractionResultHolder<T> m_19090_(T o) { return new InteractionResultHolder<>(InteractionResult.SUCCESS, o); }
    public static <T> InteractionResultHolder<T> m_19096_(T o) { return new InteractionResultHolder<>(InteractionResult.CONSUME, o); }
    public static <T> InteractionResultHolder<T> m_19098_(T o) { return new InteractionResultHolder<>(InteractionResult.PASS, o); }
    public static <T> InteractionResultHolder<T> m_19100_(T o) { return new InteractionResultHolder<>(InteractionResult.FAIL, o); }
    public static <T> InteractionResultHolder<T> m_19092_(T o, boolean clientSide) { return clientSide ? m_19090_(o) : m_19096_(o); }
    public static <T> InteractionResultHolder<T> sidedSuccess(T o, boolean clientSide) { return m_19092_(o, clientSide); }
    public static <T> InteractionResultHolder<T> success(T o) { return m_19090_(o); }
    public static <T> InteractionResultHolder<T> pass(T o) { return m_19098_(o); }
    public static <T> InteractionResultHolder<T> fail(T o) { return m_19100_(o); }
    public static <T> InteractionResultHolder<T> consume(T o) { return m_19096_(o); }
}
