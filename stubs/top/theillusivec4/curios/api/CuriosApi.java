// Stand-in for Curios' CuriosApi: slot kinds read from the mods' data (curios/slots, curios/entities), real per-entity slot inventories (kept per entity UUID while the server runs, so the client and a respawned player see the same one; saved with the entity as its curios:inventory capability, ForgeCaps; no death drops), each non-empty slot stack ticked with its wearer, and validator predicates.
package top.theillusivec4.curios.api;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.stream.Stream;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.ForgeRegistries;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    public static final String MODID = "curios";

    private static final Map<ResourceLocation, Predicate<SlotResult>> PREDICATES = new HashMap<>();
    private static final Map<UUID, Inventory> INVENTORIES = new HashMap<>();
    private static Map<String, ISlotType> slots;
    private static Map<String, Set<String>> entitySlots;

    static {
        PREDICATES.put(new ResourceLocation(MODID, "all"), result -> true);
        PREDICATES.put(new ResourceLocation(MODID, "tag"), result -> {
            String id = result.slotContext().identifier();
            return result.stack().m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(MODID, id)))
                    || result.stack().m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(MODID, "curio")));
        });
    }

    private CuriosApi() {}

    /** The Curios mod's own listeners (the loader adds them): an entity's curios are saved and read with it, tick with it (each non-empty stack's inventory tick, slot -1, not selected, on both sides), and go when the server stops. */
    public static void registerListeners() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, AttachCapabilitiesEvent.class, event -> {
            if (event.getObject() instanceof LivingEntity entity) event.addCapability(new ResourceLocation(MODID, "inventory"), new Saved(entity));
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class, event -> {
            LivingEntity entity = event.getEntity();
            getCuriosInventory(entity).ifPresent(inventory -> inventory.getCurios().values().forEach(handler -> {
                for (int i = 0; i < handler.getSlots(); i++) handler.getStacks().getStackInSlot(i).m_41666_(entity.m_9236_(), entity, -1, false);
            }));
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStoppedEvent.class, event -> {
            synchronized (INVENTORIES) { INVENTORIES.clear(); }
        });
    }

    /** Saves the entity's slot contents and permanent slot modifiers by slot id, and reads them back into its inventory. */
    private record Saved(LivingEntity entity) implements ICapabilitySerializable<CompoundTag> {
        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) { return LazyOptional.empty(); }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag out = new CompoundTag();
            Inventory inventory;
            synchronized (INVENTORIES) { inventory = INVENTORIES.get(entity.m_20148_()); }
            if (inventory == null) return out;
            inventory.curios.forEach((id, handler) -> {
                CompoundTag slot = new CompoundTag();
                ListTag modifiers = new ListTag();
                for (AttributeModifier m : handler.getModifiers().values()) {
                    CompoundTag t = new CompoundTag();
                    t.m_128362_("UUID", m.m_22209_());
                    t.m_128359_("Name", m.m_22214_());
                    t.m_128347_("Amount", m.m_22218_());
                    t.m_128405_("Operation", m.m_22217_().m_22235_());
                    modifiers.add(t);
                }
                ListTag items = new ListTag();
                IDynamicStackHandler stacks = handler.getStacks();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    if (stacks.getStackInSlot(i).m_41619_()) continue;
                    CompoundTag t = stacks.getStackInSlot(i).m_41739_(new CompoundTag());
                    t.m_128405_("Slot", i);
                    items.add(t);
                }
                slot.m_128365_("Modifiers", modifiers);
                slot.m_128365_("Items", items);
                out.m_128365_(id, slot);
            });
            return out;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            getCuriosInventory(entity).ifPresent(inventory -> inventory.getCurios().forEach((id, handler) -> {
                if (!tag.m_128425_(id, 10)) return;
                CompoundTag slot = tag.m_128469_(id);
                ListTag modifiers = slot.m_128437_("Modifiers", 10);
                for (int i = 0; i < modifiers.size(); i++) {
                    CompoundTag t = modifiers.m_128728_(i);
                    handler.addPermanentModifier(new AttributeModifier(t.m_128342_("UUID"), t.m_128461_("Name"), t.m_128459_("Amount"),
                            AttributeModifier.Operation.m_22236_(t.m_128451_("Operation"))));
                }
                IDynamicStackHandler stacks = handler.getStacks();
                for (int i = 0; i < stacks.getSlots(); i++) stacks.setStackInSlot(i, ItemStack.f_41583_);
                ListTag items = slot.m_128437_("Items", 10);
                for (int i = 0; i < items.size(); i++) {
                    CompoundTag t = items.m_128728_(i);
                    if (t.m_128451_("Slot") < stacks.getSlots()) stacks.setStackInSlot(t.m_128451_("Slot"), ItemStack.m_41712_(t));
                }
            }));
        }
    }

    public static void registerCurioPredicate(ResourceLocation id, Predicate<SlotResult> predicate) {
        PREDICATES.putIfAbsent(id, predicate);
    }

    public static Optional<Predicate<SlotResult>> getCurioPredicate(ResourceLocation id) {
        return Optional.ofNullable(PREDICATES.get(id));
    }

    /** True when any of the validators accepts; unknown validator ids accept nothing. */
    public static boolean testCurioPredicates(Set<ResourceLocation> predicates, SlotResult result) {
        for (ResourceLocation id : predicates) {
            Predicate<SlotResult> predicate = PREDICATES.get(id);
            if (predicate != null && predicate.test(result)) return true;
        }
        return false;
    }

    /** The slot kinds every mod's data defines, by id. */
    public static synchronized Map<String, ISlotType> getSlots() {
        // Slot and entity data are read once from the class path on the first call and kept for
        // the life of the process. Curios reads them from the data packs on each reload, so world
        // data packs and reloads change nothing here.
        if (slots == null) loadData();
        return Collections.unmodifiableMap(slots);
    }

    /** The slot kinds data assigns to the entity's type (ids such as "minecraft:player"). */
    private static Map<String, ISlotType> getEntitySlots(LivingEntity entity) {
        Map<String, ISlotType> all = getSlots();
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        Map<String, ISlotType> out = new TreeMap<>();
        for (String id : entitySlots.getOrDefault(String.valueOf(type), Set.of())) {
            if (all.containsKey(id)) out.put(id, all.get(id));
        }
        return out;
    }

    /** The entity's curio inventory, made on first use with the slots its type is given; empty when it has none. */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) return LazyOptional.empty();
        Inventory inventory;
        synchronized (INVENTORIES) {
            inventory = INVENTORIES.get(entity.m_20148_());
            if (inventory == null) {
                Map<String, ISlotType> types = getEntitySlots(entity);
                if (types.isEmpty()) return LazyOptional.empty();
                inventory = new Inventory(types);
                INVENTORIES.put(entity.m_20148_(), inventory);
            }
            inventory.wearer = entity;
        }
        Inventory found = inventory;
        return LazyOptional.of(() -> found);
    }

    private record SlotType(String getIdentifier, int getSize, Set<ResourceLocation> getValidators) implements ISlotType {}

    private static final class Inventory implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
        private LivingEntity wearer;

        Inventory(Map<String, ISlotType> types) {
            types.forEach((id, type) -> curios.put(id, new StacksHandler(this, type)));
        }

        @Override public Map<String, ICurioStacksHandler> getCurios() { return Collections.unmodifiableMap(curios); }
        @Override public Optional<ICurioStacksHandler> getStacksHandler(String identifier) { return Optional.ofNullable(curios.get(identifier)); }

        @Override
        public Multimap<String, AttributeModifier> getModifiers() {
            Multimap<String, AttributeModifier> out = LinkedHashMultimap.create();
            curios.forEach((id, handler) -> out.putAll(id, handler.getModifiers().values()));
            return out;
        }

        @Override
        public void addPermanentSlotModifier(String slot, UUID uuid, String name, double amount, AttributeModifier.Operation operation) {
            ICurioStacksHandler handler = curios.get(slot);
            if (handler != null) handler.addPermanentModifier(new AttributeModifier(uuid, name, amount, operation));
        }
    }

    private static final class StacksHandler implements ICurioStacksHandler {
        private final Inventory owner;
        private final ISlotType type;
        private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
        private final Stacks stacks = new Stacks();

        StacksHandler(Inventory owner, ISlotType type) {
            this.owner = owner;
            this.type = type;
            stacks.resize(type.getSize());
        }

        @Override public IDynamicStackHandler getStacks() { return stacks; }
        @Override public int getSlots() { return stacks.getSlots(); }
        @Override public String getIdentifier() { return type.getIdentifier(); }
        @Override public Map<UUID, AttributeModifier> getModifiers() { return Collections.unmodifiableMap(modifiers); }

        @Override
        public void addPermanentModifier(AttributeModifier modifier) {
            modifiers.put(modifier.m_22209_(), modifier);
            stacks.resize(size());
        }

        /** Base size plus additions, scaled by the base and total multipliers, as attributes combine. */
        private int size() {
            double base = type.getSize(), value = base;
            for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) value += m.m_22218_();
            double added = value;
            for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += added * m.m_22218_();
            for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
            return Math.max(0, (int) Math.round(value));
        }

        private final class Stacks implements IDynamicStackHandler {
            private final List<ItemStack> list = new ArrayList<>();

            void resize(int size) {
                while (list.size() < size) list.add(ItemStack.f_41583_);
                while (list.size() > size) list.remove(list.size() - 1);
            }

            @Override public int getSlots() { return list.size(); }
            @Override public ItemStack getStackInSlot(int slot) { return list.get(slot); }
            @Override public void setStackInSlot(int slot, ItemStack stack) { list.set(slot, stack); }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                SlotContext context = new SlotContext(type.getIdentifier(), owner.wearer, slot, false, true);
                return testCurioPredicates(type.getValidators(), new SlotResult(context, stack));
            }
        }
    }

    // ---- data: data/<namespace>/curios/slots/<id>.json and data/<namespace>/curios/entities/<name>.json on the class path

    private static void loadData() {
        slots = new TreeMap<>();
        entitySlots = new HashMap<>();
        Map<String, JsonObject> slotFiles = new TreeMap<>(), entityFiles = new TreeMap<>();
        try {
            Enumeration<URL> roots = CuriosApi.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) collect(roots.nextElement(), slotFiles, entityFiles);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read curios data", e);
        }
        slotFiles.forEach((id, json) -> {
            int size = json.has("size") ? json.get("size").getAsInt() : 1;
            Set<ResourceLocation> validators = new LinkedHashSet<>();
            if (json.has("validators")) {
                for (JsonElement v : json.getAsJsonArray("validators")) validators.add(new ResourceLocation(v.getAsString()));
            } else {
                validators.add(new ResourceLocation(MODID, "tag"));
            }
            slots.put(id, new SlotType(id, size, validators));
        });
        entityFiles.values().forEach(json -> {
            List<String> ids = new ArrayList<>();
            if (json.has("slots")) for (JsonElement s : json.getAsJsonArray("slots")) ids.add(s.getAsString());
            if (json.has("entities")) {
                for (JsonElement e : json.getAsJsonArray("entities")) {
                    String type = e.getAsString().contains(":") ? e.getAsString() : "minecraft:" + e.getAsString();
                    entitySlots.computeIfAbsent(type, k -> new LinkedHashSet<>()).addAll(ids);
                }
            }
        });
    }

    private static void collect(URL root, Map<String, JsonObject> slotFiles, Map<String, JsonObject> entityFiles) throws IOException {
        if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            for (JarEntry entry : Collections.list(connection.getJarFile().entries())) {
                if (entry.isDirectory()) continue;
                try (InputStream in = connection.getJarFile().getInputStream(entry)) {
                    take(entry.getName(), in, slotFiles, entityFiles);
                }
            }
        } else if ("file".equals(root.getProtocol())) {
            Path dir;
            try {
                dir = Path.of(root.toURI());
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            Path base = dir.getParent();
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    try (InputStream in = Files.newInputStream(file)) {
                        take(base.relativize(file).toString().replace('\\', '/'), in, slotFiles, entityFiles);
                    }
                }
            }
        }
    }

    /** Keeps a file if it is data/<ns>/curios/slots/<id>.json or data/<ns>/curios/entities/<name>.json. */
    private static void take(String name, InputStream in, Map<String, JsonObject> slotFiles, Map<String, JsonObject> entityFiles) throws IOException {
        String[] parts = name.split("/");
        if (parts.length != 5 || !parts[0].equals("data") || !parts[2].equals(MODID) || !parts[4].endsWith(".json")) return;
        String file = parts[4].substring(0, parts[4].length() - 5);
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        if (parts[3].equals("slots")) {
            // Files for one slot id are merged field by field, with later fields written over
            // earlier ones. Fields such as "operation" and "replace" are never read, so the last
            // "size" seen always sets the size. Curios applies the given operation (set, add or
            // remove) and honours "replace".
            slotFiles.merge(file, json, (a, b) -> { b.entrySet().forEach(e -> a.add(e.getKey(), e.getValue())); return a; });
        } else if (parts[3].equals("entities")) {
            entityFiles.put(parts[1] + ":" + file, json);
        }
    }
}
