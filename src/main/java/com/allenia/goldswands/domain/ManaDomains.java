/*
 * Builds, opens and runs per-player mana domains. analyze scores the player's gear, spells and
 * amulets into two playstyles, create stores a named profile in persistent player data, and
 * tryOpen spends a Mana Burst charge to open a ring whose radius grows with that charge. Open
 * rings live only in the static ACTIVE map, keyed by caster UUID. The server tick holds trapped
 * entities inside, admits or repels newcomers, draws the wall, applies the style's effects once a
 * second and closes the ring when the fight ends. Closing stamps ClosedAt, which drives the
 * cooldown and halved regen, while the login, travel and shutdown handlers keep that state
 * consistent.
 */
package com.allenia.goldswands.domain;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.entity.DracosisAllies;
import com.allenia.goldswands.entity.DracosisBossEntity;
import com.allenia.goldswands.entity.DracosisEnergySense;
import com.allenia.goldswands.entity.GolemUtil;
import com.allenia.goldswands.items.CooldownSpeed;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.SummonWandItem;
import com.allenia.goldswands.items.TomeOfFalseRealmsItem;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.network.ManaBurstDetonatedPacket;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.pvp.AllianceSavedData;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import com.allenia.goldswands.spells.ManaBurst;
import com.allenia.goldswands.spells.ParticleBatch;
import com.allenia.goldswands.spells.SpellKillCredit;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Mana domains: a ring around the caster, shaped by their analysed playstyle, that holds
 * whoever is caught inside, buffs the caster's side and debuffs foes until the fight is over.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class ManaDomains {

    /**
     * Holds only static members, so no instance is ever made.
     */
    private ManaDomains() {}

    /** Saved on the caster's {@code PlayerPersisted} compound. */
    public static final String DATA_KEY = "GoldswandsManaDomain";

    // Balance rails, also documented to the player.
    /** Charge cost to open at all. */
    public static final int OPEN_COST = 100;
    /** Every additional 50 charge above {@link #OPEN_COST} multiplies the radius by {@link #GROW_FACTOR}. */
    public static final int GROW_STEP = 50;
    /**
     * The factor compounds once per whole step, so the radius jumps at each GROW_STEP boundary
     * instead of growing smoothly with charge.
     */
    public static final double GROW_FACTOR = 1.5;
    /** Radius at exactly {@link #OPEN_COST} charge. */
    public static final double BASE_RADIUS = 12.0;
    /** Re-open lockout (~5 min). The analysis result itself never changes from re-opening. */
    public static final int COOLDOWN_TICKS = 6000;
    /** A domain left open with no foe inside it closes after this long (30 s). */
    private static final int EMPTY_GRACE_TICKS = 600;

    // ---------------------------------------------------------------- analysis ---

    /** Domain classes: display title, name parts and particle colour. */
    public enum Playstyle {
        /**
         * Every style has three nouns and three adjectives. nameFor takes floorMod by these
         * lengths, so an empty array would throw ArithmeticException. Colours are 0xRRGGBB ints
         * that rgb splits into channels.
         */
        MELEE("Warrior", new String[]{"Arena", "Colosseum", "Proving Ground"}, new String[]{"Bloodied", "Brawling", "Iron"}, 0xB02020),
        ARCHER("Marksman", new String[]{"Gallery", "Hunting Ground", "Range"}, new String[]{"Far-Sighted", "Fletched", "Keen"}, 0x6FA040),
        GUARDIAN("Guardian", new String[]{"Bastion", "Citadel", "Rampart"}, new String[]{"Unbroken", "Shielded", "Steadfast"}, 0x8A8A9A),
        FIRE("Pyromancer", new String[]{"Pyre", "Furnace", "Inferno"}, new String[]{"Burning", "Scorched", "Blazing"}, 0xFF6A00),
        WATER("Tidecaller", new String[]{"Tide", "Abyssal Pool", "Maelstrom"}, new String[]{"Drowned", "Flowing", "Tidal"}, 0x2A7FE0),
        EARTH("Geomancer", new String[]{"Quarry", "Bedrock Hall", "Canyon"}, new String[]{"Stoneborn", "Rooted", "Granite"}, 0x6B8E23),
        LIGHTNING("Stormcaller", new String[]{"Storm", "Tempest", "Thunderdome"}, new String[]{"Thundering", "Crackling", "Charged"}, 0xF5E642),
        SOUL("Soulbinder", new String[]{"Grave", "Ossuary", "Soul Well"}, new String[]{"Hollow", "Haunted", "Withering"}, 0x3FE0E0),
        ACID("Corroder", new String[]{"Mire", "Bog", "Cauldron"}, new String[]{"Corroded", "Toxic", "Dissolving"}, 0x9CFF3A),
        SCULK("Deepwalker", new String[]{"Deep", "Hollow Dark", "Echo Chamber"}, new String[]{"Silent", "Echoing", "Lightless"}, 0x0F5F6A),
        VOID("Voidwalker", new String[]{"Abyss", "Nothing", "Rift"}, new String[]{"Endless", "Weightless", "Starless"}, 0x6A2FA0),
        SUMMONER("Summoner", new String[]{"Court", "Menagerie", "Legion Hall"}, new String[]{"Gathered", "Commanding", "Teeming"}, 0xC08A30),
        HEALER("Cleric", new String[]{"Sanctum", "Sanctuary", "Chapel"}, new String[]{"Mending", "Blessed", "Merciful"}, 0xFFE0E8),
        GAMBLER("Gambler", new String[]{"Casino", "Table", "High-Roller's Den"}, new String[]{"Lucky", "Reckless", "Loaded"}, 0x22B14C),
        TRICKSTER("Trickster", new String[]{"Mirage", "Hall of Mirrors", "Masquerade"}, new String[]{"Lying", "Shifting", "Two-Faced"}, 0xD070FF);

        /**
         * title appears in brackets in the chat message sent by create. nouns, adjectives and
         * colour stay package-private for nameFor and the particle code.
         */
        public final String title;
        final String[] nouns;
        final String[] adjectives;
        final int colour;

        Playstyle(String title, String[] nouns, String[] adjectives, int colour) {
            this.title = title;
            this.nouns = nouns;
            this.adjectives = adjectives;
            this.colour = colour;
        }
    }

    /**
     * The player's two strongest playstyles, strongest first, scored from the inventory,
     * armour, learned spells and worn amulets. MELEE when nothing scores; the second entry
     * repeats the first when only one style scores.
     */
    static Playstyle[] analyze(ServerPlayer p) {
        // EnumMap iterates in declaration order, which decides ties in the top-two pick at the
        // end.
        Map<Playstyle, Double> score = new EnumMap<>(Playstyle.class);
        // The main inventory and armour lists are merged. Each non-empty stack counts once
        // whatever its size, so a stack of 64 arrows adds 1 ARCHER, not 64.
        List<ItemStack> stacks = new ArrayList<>(p.m_150109_().f_35974_);
        stacks.addAll(p.m_150109_().f_35976_);
        for (ItemStack s : stacks) {
            if (s.m_41619_()) continue;
            Item item = s.m_41720_();
            if (item instanceof BowItem || item instanceof CrossbowItem) {
                add(score, Playstyle.ARCHER, 4);
            } else if (item instanceof ArrowItem) {
                add(score, Playstyle.ARCHER, 1);
            } else if (item instanceof TridentItem) {
                add(score, Playstyle.MELEE, 1);
                add(score, Playstyle.ARCHER, 2);
            } else if (s.canPerformAction(ToolActions.SHIELD_BLOCK)) {
                add(score, Playstyle.GUARDIAN, 4);
            } else if (item instanceof SummonWandItem) {
                add(score, Playstyle.SUMMONER, 3);
            } else {
                // Sums only the ADDITION modifiers that the stack gives in the main-hand slot for
                // the attribute queried. A total of 6 adds 2 + 6/4 = 3.5 MELEE, and totals under 4
                // add nothing.
                double dmg = 0;
                for (AttributeModifier m : s.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) {
                    if (m.m_22217_() == AttributeModifier.Operation.ADDITION) dmg += m.m_22218_();
                }
                if (dmg >= 4) add(score, Playstyle.MELEE, 2 + dmg / 4);
            }
        }
        // A high armour value reads as Guardian.
        add(score, Playstyle.GUARDIAN, p.m_21230_() / 4.0);

        // The spells the player learned — natives and everything absorbed alike.
        ItemStack book = SpellBookSlot.get(p);
        // Type 8 is the NBT string id, so only string entries of LearnedSpells are read, and a
        // missing list comes back empty.
        if (!book.m_41619_() && book.m_41782_()) {
            ListTag list = book.m_41783_().m_128437_("LearnedSpells", 8);
            for (int i = 0; i < list.size(); i++) {
                String key = list.m_128778_(i);
                // Each learned key adds 3 to its element's style. A key containing golem or summon
                // adds a further 2 SUMMONER, so a pillager-element key containing summon totals 5
                // SUMMONER.
                Playstyle ps = playstyleOfSpell(key);
                if (ps != null) add(score, ps, 3);
                if (key.contains("golem") || key.contains("summon")) add(score, Playstyle.SUMMONER, 2);
            }
        }

        // Worn amulets are the clearest declaration of intent.
        for (ItemStack a : AmuletSlot.wornStacks(p)) {
            // Amulets are matched by registry path alone, so the namespace is ignored. An item
            // with no registry key is skipped.
            ResourceLocation id =
                    ForgeRegistries.ITEMS.getKey(a.m_41720_());
            if (id == null) continue;
            switch (id.m_135815_()) {
                case "fire_mana_amulet" -> add(score, Playstyle.FIRE, 5);
                case "water_mana_amulet", "water_breathing_amulet", "liquid_step_amulet" ->
                        add(score, Playstyle.WATER, id.m_135815_().startsWith("water_mana") ? 5 : 2);
                case "earth_mana_amulet", "mining_amulet" ->
                        add(score, Playstyle.EARTH, id.m_135815_().startsWith("earth") ? 5 : 2);
                case "lightning_mana_amulet" -> add(score, Playstyle.LIGHTNING, 5);
                case "soul_mana_amulet" -> add(score, Playstyle.SOUL, 5);
                case "aggressive_amulet" -> add(score, Playstyle.MELEE, 3);
                case "gambling_amulet" -> add(score, Playstyle.GAMBLER, 5);
                case "illusion_amulet" -> add(score, Playstyle.TRICKSTER, 5);
                case "hive_amulet" -> add(score, Playstyle.SUMMONER, 3);
                case "echolocation_antler" -> add(score, Playstyle.SCULK, 3);
                case "void_walker_amulet", "ender_amulet" -> add(score, Playstyle.VOID, 3);
                default -> {}
            }
        }
        // Keep the two highest scores, strongest first.
        Playstyle first = null, second = null;
        // A single pass keeps the top two, and a new leader demotes the old one to second.
        // Comparisons are strict, so on equal scores the style declared earlier keeps the higher
        // place.
        for (Map.Entry<Playstyle, Double> e : score.entrySet()) {
            if (first == null || e.getValue() > score.get(first)) { second = first; first = e.getKey(); }
            else if (second == null || e.getValue() > score.get(second)) second = e.getKey();
        }
        // These fallbacks fire only for an empty or single-entry map. A lone style is returned
        // twice, so nameFor then takes both adjective and noun from the same style.
        if (first == null) first = Playstyle.MELEE;
        if (second == null) second = first;
        return new Playstyle[]{first, second};
    }

    /**
     * merge with Double::sum creates the entry on a style's first contribution and adds to it
     * afterwards.
     */
    private static void add(Map<Playstyle, Double> score, Playstyle ps, double v) {
        score.merge(ps, v, Double::sum);
    }

    /** The playstyle a spell's element pushes the bearer toward, or null for neutral elements. */
    @Nullable
    private static Playstyle playstyleOfSpell(String key) {
        // Native tome keys are checked first and always count as TRICKSTER, without any element
        // lookup.
        if (TomeOfFalseRealmsItem.isNativeKey(key)) return Playstyle.TRICKSTER;
        ForeignSpellRegistry.Element el;
        // A lookup that throws is treated like an unknown element and contributes nothing to the
        // score.
        try { el = ForeignSpellRegistry.elementOf(key); } catch (RuntimeException ex) { return null; }
        if (el == null) return null;
        // The switch expression has no default. Adding an Element constant stops this from
        // compiling until the new constant is mapped here.
        return switch (el) {
            case EARTH -> Playstyle.EARTH;
            case WATER -> Playstyle.WATER;
            case LIGHTNING -> Playstyle.LIGHTNING;
            case FIRE -> Playstyle.FIRE;
            case SOUL -> Playstyle.SOUL;
            case SCULK -> Playstyle.SCULK;
            case ACID -> Playstyle.ACID;
            case PILLAGER -> Playstyle.SUMMONER;
            case BARBARIAN -> Playstyle.MELEE;
            case GAMBLER -> Playstyle.GAMBLER;
            case CLERIC -> Playstyle.HEALER;
            case VOID -> Playstyle.VOID;
            case HERMIT -> null;
            case DRACOSIAN -> Playstyle.MELEE;
        };
    }

    /** Adjective from the second style, noun from the first, both picked by the player's UUID. */
    static String nameFor(UUID player, Playstyle first, Playstyle second) {
        // The XOR of both UUID halves seeds both picks, and the noun index draws on bits shifted
        // right by 17. floorMod keeps negative hashes in range, so with three entries each both
        // indices fall in 0 to 2. The same UUID and styles always give the same name.
        long h = player.getMostSignificantBits() ^ player.getLeastSignificantBits();
        int a = (int) Math.floorMod(h, (long) second.adjectives.length);
        int n = (int) Math.floorMod(h >>> 17, (long) first.nouns.length);
        return "The " + second.adjectives[a] + " " + first.nouns[n];
    }

    // ------------------------------------------------------------- persistence ---

    private static CompoundTag persisted(Player p) {
        // Creates the PlayerPersisted compound on first access. Even read-only callers such as
        // hasDomain can therefore add an empty compound to the player's data.
        CompoundTag root = p.getPersistentData();
        if (!root.m_128441_("PlayerPersisted")) root.m_128365_("PlayerPersisted", new CompoundTag());
        return root.m_128469_("PlayerPersisted");
    }

    @Nullable
    private static CompoundTag profile(Player p) {
        CompoundTag t = persisted(p);
        // Type 10 is the NBT compound id, so a DATA_KEY value of any other type counts as no
        // profile.
        return t.m_128425_(DATA_KEY, 10) ? t.m_128469_(DATA_KEY) : null;
    }

    public static boolean hasDomain(Player p) {
        return profile(p) != null;
    }

    /** Analyses the player and stores (or replaces) their domain profile, keeping any running cooldown. */
    public static void create(ServerPlayer p) {
        // Re-analysis may change the style and name, but an existing ClosedAt is copied across, so
        // recreating the profile never clears a running cooldown.
        Playstyle[] ps = analyze(p);
        String name = nameFor(p.m_20148_(), ps[0], ps[1]);
        CompoundTag old = profile(p);
        CompoundTag d = new CompoundTag();
        d.m_128359_("Style", ps[0].name());
        d.m_128359_("Second", ps[1].name());
        d.m_128359_("Name", name);
        if (old != null && old.m_128441_("ClosedAt")) d.m_128356_("ClosedAt", old.m_128454_("ClosedAt"));
        // The profile compound is replaced whole, so only Style, Second, Name and a carried
        // ClosedAt survive.
        persisted(p).m_128365_(DATA_KEY, d);

        ServerLevel level = p.m_284548_();
        // Feedback is sent from the server: a sound at the player and 80 dust particles in the
        // first style's colour around their body.
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.2f, 0.7f);
        level.m_8767_(new DustParticleOptions(rgb(ps[0].colour), 1.6f),
                p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 80, 0.8, 1.0, 0.8, 0.05);
        p.m_213846_(Component.m_237113_("Your domain is born: ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(name).m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                .m_7220_(Component.m_237113_(" (" + ps[0].title + ")").m_130940_(ChatFormatting.GRAY)));
        p.m_213846_(Component.m_237113_("Charge a Mana Burst and press Dragon Breath to open it: "
                + OPEN_COST + " mana, and every " + GROW_STEP + " more makes it " + GROW_FACTOR + "x bigger.")
                .m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Returns 0 when there is no profile or no closure yet. Otherwise CooldownSpeed judges
     * readiness for this player from ClosedAt and COOLDOWN_TICKS, and supplies the remaining ticks
     * when not ready. Both read overworld time through now.
     */
    public static long cooldownLeft(ServerPlayer p) {
        CompoundTag d = profile(p);
        if (d == null || !d.m_128441_("ClosedAt")) return 0;
        return CooldownSpeed.isReady(
                p, now(p), d.m_128454_("ClosedAt"), COOLDOWN_TICKS) ? 0
                : CooldownSpeed.remainingTicks(
                        now(p), d.m_128454_("ClosedAt"), COOLDOWN_TICKS);
    }

    /** Overworld game time, so the cooldown clock is the same in every dimension. */
    private static long now(ServerPlayer p) {
        return p.f_8924_.m_129783_().m_46467_();
    }

    /** Whether mana regen is halved for {@code p}: true while their domain is on cooldown. */
    public static boolean regenHalved(Player p) {
        // Any non-server Player gives false, so client-side calls never report halved regen.
        return p instanceof ServerPlayer sp
                && hasDomain(p) && cooldownLeft(sp) > 0;
    }

    // ----------------------------------------------------------------- opening ---

    /** One open domain. Server-side state only; lifetime is tied to the caster. */
    static final class Active {
        final UUID caster;
        final Playstyle style;
        final String name;
        final double radius;
        /**
         * Entities held in the ring, by UUID. The set grows at opening and admission, loses
         * entries that are gone or dead during tick, and is emptied by override.
         */
        final Set<UUID> trapped = new HashSet<>();
        final long opened;
        /**
         * hadFight latches true once a foe is seen inside. age counts ticks since opening and sets
         * the cadence of every periodic step.
         */
        boolean hadFight;
        int age;

        Active(UUID caster, Playstyle style, String name, double radius, long opened) {
            this.caster = caster;
            this.style = style;
            this.name = name;
            this.radius = radius;
            this.opened = opened;
        }
    }

    /**
     * Keyed by caster UUID, so each caster has at most one open domain. Nothing here is saved, so
     * a restart drops every open ring.
     */
    private static final Map<UUID, Active> ACTIVE = new HashMap<>();

    public static boolean isOpen(Player p) {
        return ACTIVE.containsKey(p.m_20148_());
    }

    /** Called by the Mana Burst release: opens the caster's domain if it can open. */
    public static void tryOpen(ServerPlayer p) {
        // Checks run in order: profile, not already open, cooldown over, enough charge. A missing
        // profile returns silently, and the other failures send an action-bar message; none of
        // them spends mana.
        CompoundTag d = profile(p);
        if (d == null) return;
        if (ACTIVE.containsKey(p.m_20148_())) {
            p.m_5661_(Component.m_237113_("Your domain is already open.").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            return;
        }
        long left = cooldownLeft(p);
        if (left > 0) {
            // Remaining ticks become seconds by integer division plus one: 30 ticks shows 2 s, and
            // 40 ticks shows 3 s.
            p.m_5661_(Component.m_237113_("Your domain reforms in " + (left / 20 + 1) + "s.").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            return;
        }
        // Measure the charge, then spend all of it.
        int charge = ManaBurst.currentCharge(p);
        if (charge < OPEN_COST) {
            p.m_5661_(Component.m_237113_("Charge at least " + OPEN_COST + " mana to open your domain.")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            return;
        }
        // The charge goes into the domain instead of a burst.
        ManaBurst.cancelCharge(p);
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> p),
                new ManaBurstDetonatedPacket());
        ManaEvents.useMana(p, charge);
        // Integer division floors the steps. A charge of 230 gives (230 - 100) / 50 = 2 steps and
        // a radius of 12 * 1.5^2 = 27, while 149 gives 0 steps and stays at 12.
        int steps = (charge - OPEN_COST) / GROW_STEP;
        double radius = BASE_RADIUS * Math.pow(GROW_FACTOR, steps);

        Playstyle style;
        // A stored style name that matches no constant falls back to MELEE instead of failing to
        // open.
        try { style = Playstyle.valueOf(d.m_128461_("Style")); }
        catch (IllegalArgumentException ex) { style = Playstyle.MELEE; }
        Active a = new Active(p.m_20148_(), style, d.m_128461_("Name"), radius, now(p));
        ServerLevel level = p.m_284548_();
        // Opening traps every living, non-spectator entity within the radius horizontally,
        // whatever its side or power. Height is unlimited because the box spans the level's full
        // build height.
        for (LivingEntity e : level.m_45976_(LivingEntity.class, cylinderBox(p, radius))) {
            if (e == p || !e.m_6084_() || !inside(p, e, radius) || e.m_5833_()) continue;
            a.trapped.add(e.m_20148_()); // everyone inside at opening is caught
        }
        // The entry is registered before the Dracosis check, because override closes the domain
        // through close, which removes this entry.
        ACTIVE.put(p.m_20148_(), a);

        // A live Dracosis among the caught takes the domain over.
        for (UUID id : a.trapped) {
            // The first qualifying Dracosis ends the opening here, so the sound and titles below
            // are skipped.
            if (level.m_8791_(id) instanceof DracosisBossEntity drac
                    && dracosisOverrides(drac)) {
                override(p.f_8924_, a, p, drac);
                return; // the domain is already closed
            }
        }

        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), SoundEvents.f_11860_, SoundSource.PLAYERS, 0.8f, 1.2f);
        Component title = Component.m_237113_(a.name).m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD);
        Component sub = Component.m_237113_(p.m_7755_().getString() + "'s domain").m_130940_(ChatFormatting.GRAY);
        for (ServerPlayer viewer : level.m_6907_()) {
            // This compares squared distances. With radius 27, every player in the level within 43
            // blocks receives the title.
            if (viewer.m_20280_(p) > (radius + 16) * (radius + 16)) continue; // only who can plausibly SEE a column this size
            // Title timing is 10 ticks fade-in, 50 stay and 15 fade-out, sent before the texts so
            // it applies to them.
            viewer.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 50, 15));
            viewer.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
            viewer.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(sub));
        }
    }

    /**
     * The box is padded by 2 blocks horizontally and runs from the level's minimum to maximum
     * build height. Callers still filter with an exact circle test.
     */
    private static AABB cylinderBox(Entity centre, double r) {
        return new AABB(centre.m_20185_() - r - 2, centre.m_9236_().m_141937_(), centre.m_20189_() - r - 2,
                centre.m_20185_() + r + 2, centre.m_9236_().m_151558_(), centre.m_20189_() + r + 2);
    }

    /**
     * Only horizontal distance is compared and y is ignored, so the domain acts as a cylinder of
     * unlimited height.
     */
    private static boolean inside(Entity centre, Entity e, double r) {
        double dx = e.m_20185_() - centre.m_20185_(), dz = e.m_20189_() - centre.m_20189_();
        return dx * dx + dz * dz <= r * r;
    }

    // ------------------------------------------------------------------ tick ---

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick in the END phase, and returns at once when no domain is open.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        // Iterates a copy because tick may close a domain, which removes it from ACTIVE in the
        // middle of the loop.
        for (Active a : List.copyOf(ACTIVE.values())) tick(server, a);
    }

    private static void tick(MinecraftServer server, Active a) {
        // age increments first, so the first tick sees age 1, and the %2, %10 and %20 steps first
        // run at ages 2, 10 and 20.
        a.age++;
        ServerPlayer caster = server.m_6846_().m_11259_(a.caster);
        // If the caster is offline, dead or a spectator, the domain closes without a win. close
        // then queues an offline caster in PENDING_CLOSE.
        if (caster == null || !caster.m_6084_() || caster.m_5833_()) {
            close(server, a, false);
            return;
        }
        ServerLevel level = caster.m_284548_();

        // Trapped entities are held inside the ring every tick.
        List<LivingEntity> held = new ArrayList<>();
        // Iterates a copy because entries that are gone or dead are removed while looping. held is
        // gathered before admissions, so an entity admitted this tick is first held, buffed and
        // counted on the next one.
        for (UUID id : List.copyOf(a.trapped)) {
            Entity e = level.m_8791_(id);
            if (!(e instanceof LivingEntity le) || !le.m_6084_()) { a.trapped.remove(id); continue; }
            held.add(le);
            holdInside(caster, le, a.radius, a.style);
        }

        // Every other tick, newcomers in the ring are let in when they are on the caster's
        // side or at least as powerful as the caster; everyone else is pushed back out.
        if (a.age % 2 == 0) {
            // The caster's power is read once per admission pass and compared against each
            // newcomer.
            double casterPower = DracosisEnergySense.power(caster);
            for (LivingEntity e : level.m_45976_(LivingEntity.class, cylinderBox(caster, a.radius + 2))) {
                // Trapped entities are skipped. The extra 2 on the box only widens the search, and
                // the exact check below uses the true radius.
                if (e == caster || !e.m_6084_() || e.m_5833_() || a.trapped.contains(e.m_20148_())) continue;
                double dx = e.m_20185_() - caster.m_20185_(), dz = e.m_20189_() - caster.m_20189_();
                if (dx * dx + dz * dz > a.radius * a.radius) continue;
                // A qualifying Dracosis entering the ring takes over before any admission
                // decision, and this tick ends.
                if (e instanceof DracosisBossEntity drac
                        && dracosisOverrides(drac)) {
                    override(server, a, caster, drac);
                    return; // the domain is already closed
                }
                // Allies and anything at least as powerful as the caster become trapped until the
                // domain closes. Weaker non-allies found within the radius are pushed just outside
                // it on every second tick.
                if (casterSide(caster, e) || DracosisEnergySense
                        .power(e) >= casterPower) {
                    a.trapped.add(e.m_20148_());
                } else {
                    holdOutside(caster, e, a.radius, a.style);
                }
            }
        }

        // Cadence: the ring is drawn every 10 ticks, and effects and the close check run every 20
        // ticks, once per second.
        if (a.age % 10 == 0) drawRing(level, caster, a);
        if (a.age % 20 == 0) {
            applyEffects(level, caster, a, held);
            // Close once a fight is over, or after the grace period if none ever started.
            boolean anyFoe = false;
            // Only held entities count, so foes pushed outside never keep the domain open. With no
            // foe ever inside it closes at age 600; once a foe has been seen, the first second
            // with none inside closes it as a win.
            for (LivingEntity e : held) if (isFoe(caster, e)) { anyFoe = true; break; }
            if (anyFoe) a.hadFight = true;
            if (!anyFoe && (a.hadFight || a.age >= EMPTY_GRACE_TICKS)) close(server, a, a.hadFight);
        }
    }

    /** Whether this Dracosis takes over a domain it is caught in. */
    private static boolean dracosisOverrides(
            DracosisBossEntity d) {
        // Lineup dummies, sparring bosses and defeated bosses never take over a domain.
        return d.m_6084_() && !d.isLineupDummy() && !d.isSparring() && !d.isDefeated();
    }

    private static void override(MinecraftServer server, Active a,
            ServerPlayer caster, DracosisBossEntity d) {
        // Collects the live caught entities other than the boss before clearing trapped. close
        // then stamps the caster's cooldown and reports a collapse, and only after that does
        // DracosisDomain.override receive the caster and the caught list.
        List<LivingEntity> caught = new ArrayList<>();
        for (UUID id : a.trapped) {
            if (caster.m_284548_().m_8791_(id) instanceof LivingEntity le
                    && le.m_6084_() && le != d) caught.add(le);
        }
        a.trapped.clear();
        close(server, a, false);
        DracosisDomain.override(d, caster, caught);
    }

    /** Who inside the domain belongs on the caster's side versus being held as a foe. */
    static boolean casterSide(ServerPlayer caster, LivingEntity e) {
        // Tests run in order: the caster itself, a GolemUtil owner equal to the caster, an
        // OwnableEntity owner UUID equal to the caster's, then an alliance in AllianceSavedData
        // for players. Failing these does not make an entity a foe by itself.
        if (e == caster) return true;
        LivingEntity owner = GolemUtil.getOwner(e);
        if (owner != null && owner.m_20148_().equals(caster.m_20148_())) return true;
        if (e instanceof OwnableEntity o && caster.m_20148_().equals(o.m_21805_())) return true;
        return e instanceof Player p && AllianceSavedData.get(caster.f_8924_)
                .areAllied(caster.m_20148_(), p.m_20148_());
    }

    /**
     * casterSide wins over every other test, so an allied player or owned pet is never a foe.
     */
    static boolean isFoe(ServerPlayer caster, LivingEntity e) {
        if (casterSide(caster, e)) return false;
        // A player not on the caster's side is a foe unless in creative or spectator mode.
        if (e instanceof Player p) return !p.m_7500_() && !p.m_5833_();
        // Monsters and bosses are foes; neutral mobs only when angry at the caster, other
        // mobs only when targeting the caster.
        if (e instanceof Enemy
                || DracosisAllies.isBoss(e)) return true;
        // Neutral mobs count as foes only when angry at the caster's UUID. Other mobs count only
        // when their current target is the caster, so a mob fighting someone else is not a foe.
        if (e instanceof NeutralMob n && caster.m_20148_().equals(n.m_6120_())) return true;
        return e instanceof Mob m && m.m_5448_() == caster;
    }

    /** Keep a trapped target inside the ring: clamp horizontally, refuse outward velocity. */
    private static void holdInside(ServerPlayer caster, LivingEntity t, double radius, Playstyle style) {
        // Entities within the radius are left alone; one beyond it is moved back to radius - 0.3
        // along its own bearing. With radius 12, dx 13 and dz 0 it lands at caster x + 11.7, and
        // (-1, 0) is passed to place as the inward direction.
        double dx = t.m_20185_() - caster.m_20185_(), dz = t.m_20189_() - caster.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double limit = radius - 0.3;
        if (dist <= radius || dist < 1e-4) return;
        double nx = dx / dist, nz = dz / dist;
        place(t, caster.m_20185_() + nx * limit, caster.m_20189_() + nz * limit, -nx, -nz);
        wallFlash(caster, t, Math.atan2(dz, dx), radius, style);
    }

    /** Keep a foe out: push to the wall plus a margin and refuse inward velocity. */
    private static void holdOutside(ServerPlayer caster, LivingEntity t, double radius, Playstyle style) {
        double dx = t.m_20185_() - caster.m_20185_(), dz = t.m_20189_() - caster.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // An entity exactly at the centre has no bearing, so it is pushed out along +x.
        if (dist < 1e-4) { dx = 1; dist = 1; }
        double nx = dx / dist, nz = dz / dist;
        // Places the entity 0.6 beyond the wall on its bearing, passing the outward direction as
        // the side it may move toward.
        place(t, caster.m_20185_() + nx * (radius + 0.6), caster.m_20189_() + nz * (radius + 0.6), nx, nz);
        wallFlash(caster, t, Math.atan2(dz, dx), radius, style);
    }

    /**
     * inX and inZ point from the wall into the allowed side. along is the velocity component
     * pointing the other way, and when positive it is removed while other components are kept.
     * With direction (-1, 0) and velocity (0.5, y, 0), along is 0.5 and x speed becomes 0. Players
     * move through their connection's teleport, other entities directly, and y and rotation are
     * kept.
     */
    private static void place(LivingEntity t, double x, double z, double inX, double inZ) {
        Vec3 v = t.m_20184_();
        double along = v.f_82479_ * -inX + v.f_82481_ * -inZ; // signed speed toward the wall
        if (along > 0) t.m_20334_(v.f_82479_ + inX * along, v.f_82480_, v.f_82481_ + inZ * along);
        if (t instanceof ServerPlayer sp) sp.f_8906_.m_9774_(x, sp.m_20186_(), z, sp.m_146908_(), sp.m_146909_());
        else t.m_6021_(x, t.m_20186_(), z);
        // Flags the entity so the changed motion is sent to clients.
        t.f_19864_ = true;
    }

    private static Vector3f rgb(int c) {
        // Splits 0xRRGGBB into floats from 0 to 1, so 0xFF6A00 gives (1.0, about 0.42, 0.0).
        return new Vector3f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f);
    }

    /** A thin flash along the wall near something it is containing — the wall is real. */
    private static void wallFlash(ServerPlayer caster, LivingEntity t, double angle, double radius, Playstyle style) {
        // Throttled by the contained entity's own tick count, so it flashes on one tick in five.
        if (t.f_19797_ % 5 != 0) return;
        ServerLevel level = caster.m_284548_();
        ParticleBatch batch = new ParticleBatch(level);
        DustParticleOptions dust = new DustParticleOptions(rgb(style.colour), 1.4f);
        for (int i = -6; i <= 6; i++) {
            // Angle steps of 0.6/radius radians give 0.6-block arc gaps at any radius. The 13
            // columns span about 7.2 blocks, each with three dust rows 0.7 apart starting at the
            // entity's height.
            double a = angle + i * (0.6 / radius); // fixed arc spacing whatever the radius
            for (int h = 0; h < 3; h++) {
                batch.add(dust, caster.m_20185_() + Math.cos(a) * radius, t.m_20186_() + h * 0.7,
                        caster.m_20189_() + Math.sin(a) * radius, 1, 0, 0, 0, 0);
            }
        }
        batch.send();
    }

    private static void drawRing(ServerLevel level, ServerPlayer caster, Active a) {
        // Point count follows the circumference, between 24 and 160.
        int points = (int) Math.min(160, Math.max(24, 2 * Math.PI * a.radius));
        ParticleBatch batch = new ParticleBatch(level);
        DustParticleOptions dust = new DustParticleOptions(rgb(a.style.colour), 1.2f);
        // age grows by 10 between draws, so each drawing is turned 0.1 radians further than the
        // last.
        double spin = a.age * 0.01; // the boundary turns; it does not sit there
        for (int i = 0; i < points; i++) {
            double ang = 2 * Math.PI * i / points + spin;
            double x = caster.m_20185_() + Math.cos(ang) * a.radius;
            double z = caster.m_20189_() + Math.sin(ang) * a.radius;
            // A second, sparser row higher up so the wall reads as a cylinder.
            batch.add(dust, x, caster.m_20186_() + 0.15, z, 1, 0, 0, 0, 0);
            // The upper row, 1.6 above the caster's feet, uses every other point.
            if (i % 2 == 0) batch.add(dust, x, caster.m_20186_() + 1.6, z, 1, 0, 0, 0, 0);
        }
        batch.send();
    }

    // ----------------------------------------------------------- effect drivers ---

    private static final String EFFECT_SOURCE = "mana_domain";
    /** Effects are re-applied each second and last two, so they never lapse in between. */
    private static final int EFFECT_TICKS = 40;

    /**
     * Each per-second effect goes through ModEffectStacking under the one source mana_domain, with
     * duration EFFECT_TICKS and both flags true. The periodic grants below use their own source
     * strings.
     */
    private static void buff(LivingEntity e, MobEffect effect, int amp) {
        ModEffectStacking.grant(e, EFFECT_SOURCE, new MobEffectInstance(effect, EFFECT_TICKS, amp, true, true));
    }

    /**
     * friends always begins with the caster. Held entities that are neither foe nor caster-side,
     * such as a mob targeting someone else, land in neither list and get nothing.
     */
    private static void applyEffects(ServerLevel level, ServerPlayer caster, Active a, List<LivingEntity> held) {
        // Caster-side targets buff, foes debuff — the alliance decides every edge.
        List<LivingEntity> foes = new ArrayList<>(), friends = new ArrayList<>();
        friends.add(caster);
        for (LivingEntity e : held) {
            if (isFoe(caster, e)) foes.add(e);
            else if (casterSide(caster, e)) friends.add(e);
        }
        // Runs once per second at ages that are multiples of 20, so the age % 100, 120 and 200
        // checks fire every 5, 6 and 10 seconds.
        switch (a.style) {
            case MELEE -> {
                buff(caster, MobEffects.f_19600_, 1);
                buff(caster, MobEffects.f_19596_, 0);
                foes.forEach(f -> buff(f, MobEffects.f_19613_, 0));
            }
            case ARCHER -> {
                buff(caster, MobEffects.f_19596_, 1);
                buff(caster, MobEffects.f_19603_, 0);
                foes.forEach(f -> { buff(f, MobEffects.f_19619_, 0); buff(f, MobEffects.f_19597_, 0); });
            }
            case GUARDIAN -> {
                buff(caster, MobEffects.f_19606_, 1);
                buff(caster, MobEffects.f_19617_, 1);
                foes.forEach(f -> buff(f, MobEffects.f_19597_, 1));
            }
            case FIRE -> {
                buff(caster, MobEffects.f_19607_, 0);
                buff(caster, MobEffects.f_19600_, 0);
                // Sets foes on fire for 3 seconds each second, renewed before it can run out.
                foes.forEach(f -> f.m_20254_(3));
            }
            case WATER -> {
                buff(caster, MobEffects.f_19593_, 0);
                buff(caster, MobEffects.f_19608_, 0);
                buff(caster, MobEffects.f_19605_, 0);
                foes.forEach(f -> { buff(f, MobEffects.f_19597_, 0); buff(f, MobEffects.f_19599_, 0); });
            }
            case EARTH -> {
                buff(caster, MobEffects.f_19606_, 0);
                buff(caster, MobEffects.f_19598_, 1);
                foes.forEach(f -> buff(f, MobEffects.f_19597_, 1));
            }
            case LIGHTNING -> {
                buff(caster, MobEffects.f_19596_, 1);
                // Every 100 ticks one random foe gets a lightning bolt at its position, with the
                // caster recorded as its cause through SpellKillCredit. A null bolt from create
                // spawns nothing.
                if (a.age % 100 == 0 && !foes.isEmpty()) {
                    LivingEntity f = foes.get(level.f_46441_.m_188503_(foes.size()));
                    LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                    if (bolt != null) {
                        bolt.m_6027_(f.m_20185_(), f.m_20186_(), f.m_20189_());
                        SpellKillCredit.setBoltCause(bolt, caster);
                        level.m_7967_(bolt);
                    }
                }
            }
            case SOUL -> {
                buff(caster, MobEffects.f_19605_, 0);
                foes.forEach(f -> buff(f, MobEffects.f_19615_, 0));
            }
            case ACID -> {
                buff(caster, MobEffects.f_19606_, 0);
                foes.forEach(f -> { buff(f, ModEffects.ACID_BURNS.get(), 0); buff(f, MobEffects.f_19614_, 0); });
            }
            case SCULK -> {
                buff(caster, MobEffects.f_19611_, 0);
                buff(caster, MobEffects.f_19596_, 0);
                foes.forEach(f -> buff(f, MobEffects.f_216964_, 0));
            }
            case VOID -> {
                buff(caster, MobEffects.f_19591_, 0);
                foes.forEach(f -> buff(f, MobEffects.f_19613_, 0));
                // Every 120 ticks foes get a 30-tick effect at amplifier 1 under the separate
                // _lift source.
                if (a.age % 120 == 0) foes.forEach(f -> ModEffectStacking.grant(f, EFFECT_SOURCE + "_lift",
                        new MobEffectInstance(MobEffects.f_19620_, 30, 1))); // the floating is the weightlessness
            }
            case SUMMONER -> {
                buff(caster, MobEffects.f_19605_, 0);
                // Only friends other than the caster get these two buffs; the caster gets only the
                // one above.
                for (LivingEntity f : friends) if (f != caster) {
                    buff(f, MobEffects.f_19600_, 1); // the court is stronger and tougher
                    buff(f, MobEffects.f_19606_, 0);
                }
            }
            case HEALER -> {
                friends.forEach(f -> buff(f, MobEffects.f_19605_, 1));
                foes.forEach(f -> buff(f, MobEffects.f_19613_, 0));
            }
            case GAMBLER -> {
                // The caster's roll lasts 200 ticks, the same as the interval, at amplifier 0 or 1
                // from nextInt(2). Each foe rolls its own effect for 100 ticks, so foe rolls lapse
                // halfway to the next spin.
                if (a.age % 200 == 0) { // every 10 s the wheel spins
                    MobEffect[] good = {MobEffects.f_19600_, MobEffects.f_19596_, MobEffects.f_19605_,
                            MobEffects.f_19606_, MobEffects.f_19617_, MobEffects.f_19621_,
                            MobEffects.f_19609_, MobEffects.f_19616_};
                    MobEffect[] bad = {MobEffects.f_19613_, MobEffects.f_19597_, MobEffects.f_19614_,
                            MobEffects.f_19610_, MobEffects.f_19612_, MobEffects.f_19590_,
                            MobEffects.f_19615_, MobEffects.f_19620_};
                    ModEffectStacking.grant(caster, EFFECT_SOURCE + "_roll", new MobEffectInstance(
                            good[level.f_46441_.m_188503_(good.length)], 200, level.f_46441_.m_188503_(2)));
                    for (LivingEntity f : foes) ModEffectStacking.grant(f, EFFECT_SOURCE + "_roll",
                            new MobEffectInstance(bad[level.f_46441_.m_188503_(bad.length)], 100, 0));
                }
            }
            case TRICKSTER -> {
                buff(caster, MobEffects.f_19609_, 0);
                foes.forEach(f -> buff(f, MobEffects.f_19604_, 0));
                // Every 100 ticks foes get a 30-tick effect under the separate _blind source, on
                // top of the per-second one.
                if (a.age % 100 == 0) foes.forEach(f -> ModEffectStacking.grant(f, EFFECT_SOURCE + "_blind",
                        new MobEffectInstance(MobEffects.f_19610_, 30, 0)));
            }
        }
    }

    // ----------------------------------------------------------------- closing ---

    private static void close(MinecraftServer server, Active a, boolean casterWon) {
        // Removed from ACTIVE first, so isTrapped and the tick loop stop seeing it at once, and
        // its trapped entities may change dimension again.
        ACTIVE.remove(a.caster);
        ServerPlayer caster = server.m_6846_().m_11259_(a.caster);
        if (caster != null) {
            CompoundTag d = profile(caster);
            // Stamping ClosedAt starts the cooldown, and with it halved regen, from the current
            // overworld time. This happens whether the domain was won, collapsed or was
            // overridden.
            if (d != null) d.m_128356_("ClosedAt", now(caster));
            ServerLevel level = caster.m_284548_();
            level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.2f, 0.6f);
            // The closing sound plays at any online caster, but the message is shown only if the
            // caster is alive.
            if (caster.m_6084_()) caster.m_5661_(Component.m_237113_(casterWon
                            ? a.name + " closes. You won." : a.name + " collapses.")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        } else {
            // With no player object to write to, the UUID is queued until that player's next
            // login.
            PENDING_CLOSE.add(a.caster);
        }
    }

    /** Caster offline: the closure time is recorded at next login. */
    private static final Set<UUID> PENDING_CLOSE = new HashSet<>();

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // On login a queued UUID is removed and ClosedAt stamped with the current time, so the
        // cooldown counts from login, not from when the domain closed.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (PENDING_CLOSE.remove(sp.m_20148_())) {
            CompoundTag d = profile(sp);
            if (d != null) d.m_128356_("ClosedAt", now(sp));
        }
    }

    /** Trapped entities may not change dimension. */
    @SubscribeEvent
    public static void onTravel(EntityTravelToDimensionEvent event) {
        // Client-side levels are skipped; on the server, a trapped entity's dimension travel is
        // cancelled.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (isTrapped(event.getEntity())) event.setCanceled(true);
    }

    public static boolean isTrapped(Entity e) {
        // Scans every open domain, so an entity trapped by any one of them counts.
        for (Active a : ACTIVE.values()) if (a.trapped.contains(e.m_20148_())) return true;
        return false;
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Drop all domain state on the way down.
        ACTIVE.clear();
        // Both static collections outlive a server in the same process, so they are emptied here.
        PENDING_CLOSE.clear();
    }
}
