// Stand-in for Forge's event bus: real dispatch by event type (subtypes included), generic filter, EventPriority order, cancelation, receiveCanceled, @SubscribeEvent discovery (public methods), addListener (event type of a lambda via net.jodah:typetools) and an optional marker type (the mod bus).
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Object owner, Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled, Consumer<Event> call) {}

    private final String name;
    private final Class<?> markerType;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** markerType: when not null, only events of that type may be listened to (the mod bus takes IModBusEvent only). */
    public EventBus(String name, Class<?> markerType) {
        this.name = name;
        this.markerType = markerType;
    }

    public EventBus(String name) { this(name, null); }

    @Override
    public String toString() { return "EventBus[" + name + "]"; }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        List<Method> found = new ArrayList<>();
        for (Method m : cls.getMethods()) // public methods only (inherited ones too), as the game's bus
            if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == statics) found.add(m);
        for (Method m : found) {
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but requires " + m.getParameterCount() + " arguments. Event handler methods must require a single argument of an Event subtype.");
            SubscribeEvent a = m.getAnnotation(SubscribeEvent.class);
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            Consumer<Event> call = e -> {
                try {
                    m.invoke(receiver, e);
                } catch (java.lang.reflect.InvocationTargetException x) {
                    Throwable c = x.getCause();
                    if (c instanceof RuntimeException r) throw r;
                    if (c instanceof Error r) throw r;
                    throw new RuntimeException(c);
                } catch (IllegalAccessException x) {
                    throw new RuntimeException(x);
                }
            };
            add(new Listener(target, m.getParameterTypes()[0], genericOf(m.getGenericParameterTypes()[0]), a.priority(), a.receiveCanceled(), call));
        }
    }

    private static Type genericOf(Type param) {
        if (param instanceof ParameterizedType p && GenericEvent.class.isAssignableFrom((Class<?>) p.getRawType())) {
            Type arg = p.getActualTypeArguments()[0];
            if (arg instanceof WildcardType) return null;
            return arg instanceof ParameterizedType pa ? pa.getRawType() : arg;
        }
        return null;
    }

    private void add(Listener l) {
        if (markerType != null && !markerType.isAssignableFrom(l.type()))
            throw new IllegalArgumentException("This bus only accepts subclasses of " + markerType.getSimpleName() + ", which " + l.type().getName() + " is not.");
        listeners.add(l);
        List<Listener> sorted = new ArrayList<>(listeners);
        sorted.sort(Comparator.comparing(Listener::priority));
        listeners.clear();
        listeners.addAll(sorted);
    }

    /** The event type a listener lambda or method reference takes, resolved by net.jodah:typetools. */
    private static Class<?> eventTypeOf(Consumer<?> consumer) {
        try {
            Class<?> resolver = Class.forName("net.jodah.typetools.TypeResolver");
            Class<?> t = (Class<?>) resolver.getMethod("resolveRawArgument", Class.class, Class.class).invoke(null, Consumer.class, consumer.getClass());
            if (t == null || !Event.class.isAssignableFrom(t))
                throw new IllegalStateException("Could not resolve the event type of listener " + consumer + "; use addListener with an explicit event class");
            return t;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("addListener needs net.jodah:typetools on the class path to find the event type of " + consumer, e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        addListener(priority, receiveCanceled, (Class<T>) eventTypeOf(consumer), consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        // Forge's addListener refuses a GenericEvent type and points to addGenericListener; here
        // such a listener is stored with no generic filter, so post hands it events of every
        // generic type.
        add(new Listener(consumer, eventType, null, priority, receiveCanceled, e -> consumer.accept((T) e)));
    }

    @Override
    public void unregister(Object object) {
        listeners.removeIf(l -> l.owner() == object);
    }

    @Override
    public boolean post(Event event) {
        Type generic = event instanceof GenericEvent<?> g ? g.getGenericType() : null;
        for (Listener l : listeners) {
            if (!l.type().isInstance(event)) continue;
            if (l.generic() != null && !l.generic().equals(generic)) continue;
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            l.call().accept(event);
        }
        return event.isCanceled();
    }
}
