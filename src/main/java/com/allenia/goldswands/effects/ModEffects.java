/*
 * Declares a DeferredRegister for mob effects in the goldswands namespace and one RegistryObject
 * per effect, each built by its class's no-argument constructor. The entries resolve only after
 * EFFECTS is attached to the mod event bus, and calling get() before that fails.
 */
package com.allenia.goldswands.effects;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEffects {
	/**
	 * Each registered name becomes the effect's id, such as goldswands:bleed, so renaming one
	 * changes that id.
	 */
	public static final DeferredRegister<MobEffect> EFFECTS =
			DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "goldswands");

	/**
	 * BleedEvents checks it for crit bonuses and grants it through ModEffectStacking.
	 */
	public static final RegistryObject<MobEffect> BLEED =
			EFFECTS.register("bleed", BleedEffect::new);

	/**
	 * MobEffectEvents reads it to cut incoming damage.
	 */
	public static final RegistryObject<MobEffect> STONE_SKIN =
			EFFECTS.register("stone_skin", StoneSkinEffect::new);

	public static final RegistryObject<MobEffect> STONE_JOINTS =
			EFFECTS.register("stone_joints", StoneJointsEffect::new);

	/**
	 * MobEffectEvents reads it to raise incoming damage after stone skin.
	 */
	public static final RegistryObject<MobEffect> VULNERABILITY =
			EFFECTS.register("vulnerability", VulnerabilityEffect::new);

	public static final RegistryObject<MobEffect> FALSE_GOD =
			EFFECTS.register("false_god", FalseGodEffect::new);

	public static final RegistryObject<MobEffect> REALITY_LIMITLESS_MANA =
			EFFECTS.register("reality_limitless_mana", RealityLimitlessManaEffect::new);

	public static final RegistryObject<MobEffect> REALITY_PURIFIED =
			EFFECTS.register("reality_purified", RealityPurifiedEffect::new);
	public static final RegistryObject<MobEffect> REALITY_INVULNERABLE =
			EFFECTS.register("reality_invulnerable", RealityInvulnerableEffect::new);
	public static final RegistryObject<MobEffect> REALITY_REFLECT =
			EFFECTS.register("reality_reflect", RealityReflectEffect::new);
	public static final RegistryObject<MobEffect> REALITY_IGNORE_PROJECTILES =
			EFFECTS.register("reality_ignore_projectiles", RealityIgnoreProjectilesEffect::new);

	public static final RegistryObject<MobEffect> REALITY_NO_COOLDOWN =
			EFFECTS.register("reality_no_cooldown", RealityNoCooldownEffect::new);

	/**
	 * The client extension in FireboltBurnEffect hides it from both the inventory and the GUI.
	 */
	public static final RegistryObject<MobEffect> FIREBOLT_BURN =
			EFFECTS.register("firebolt_burn", FireboltBurnEffect::new);
	public static final RegistryObject<MobEffect> STUNNED =
			EFFECTS.register("stunned", StunnedEffect::new);

	public static final RegistryObject<MobEffect> DRAGON_RAGE =
			EFFECTS.register("dragon_rage", DragonRageEffect::new);

	/**
	 * On a player, it makes MobEffectEvents call m_20254_ on non-projectile m_7640_ entities.
	 */
	public static final RegistryObject<MobEffect> LAVA_SKIN =
			EFFECTS.register("lava_skin", LavaSkinEffect::new);

	public static final RegistryObject<MobEffect> SOUL_TOTEM =
			EFFECTS.register("soul_totem", SoulTotemEffect::new);
	/**
	 * Its presence at death adds the extra drops in AcidBurnsDropEvents.
	 */
	public static final RegistryObject<MobEffect> ACID_BURNS =
			EFFECTS.register("acid_burns", AcidBurnsEffect::new);
	public static final RegistryObject<MobEffect> HOLIDAY_SPIRIT =
			EFFECTS.register("holiday_spirit", HolidaySpiritEffect::new);

	public static final RegistryObject<MobEffect> VOID_MADNESS =
			EFFECTS.register("void_madness", VoidMadnessEffect::new);
}
