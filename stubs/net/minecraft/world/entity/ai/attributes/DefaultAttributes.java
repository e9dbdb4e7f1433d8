// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type: the vanilla types the stand-in builds, plus those registered through Forge's EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static boolean vanillaAdded;

    /** Forge's EntityAttributeCreationEvent#put lands here. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }

    /** The type's supplier; a type nobody registered gets the plain mob attributes. */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        addVanilla();
        // The player's, with Forge's reach attributes, is built when a player is first made (the registries are filled by then).
        if (type == EntityType.f_20532_) SUPPLIERS.computeIfAbsent(type, t -> net.minecraft.world.entity.player.Player.m_36340_().m_22265_());
        AttributeSupplier s = SUPPLIERS.get(type);
        // The game returns null for a type with no supplier, rather than a default.
        return s != null ? s : Mob.m_21552_().m_22266_(Attributes.f_22281_).m_22266_(Attributes.f_22280_).m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_).m_22265_();
    }

    /**
     * Only the types listed below get a vanilla supplier, added on the first lookup; the game has
     * one for every living vanilla type.
     */
    private static synchronized void addVanilla() {
        if (vanillaAdded) return;
        vanillaAdded = true;
        SUPPLIERS.putIfAbsent(EntityType.f_20501_, net.minecraft.world.entity.monster.Zombie.m_34328_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20524_, net.minecraft.world.entity.monster.AbstractSkeleton.m_32166_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20497_, net.minecraft.world.entity.monster.AbstractSkeleton.m_32166_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20551_, net.minecraft.world.entity.monster.Blaze.m_32238_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20453_, net.minecraft.world.entity.monster.Ghast.m_32752_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20521_, net.minecraft.world.entity.monster.Shulker.m_33477_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20523_, net.minecraft.world.entity.monster.Silverfish.m_33551_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20455_, net.minecraft.world.entity.monster.Guardian.m_32853_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20460_, net.minecraft.world.entity.animal.IronGolem.m_28883_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20565_, net.minecraft.world.entity.boss.enderdragon.EnderDragon.m_31167_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_217012_, net.minecraft.world.entity.animal.frog.Frog.m_218525_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20458_, net.minecraft.world.entity.monster.Zombie.m_34328_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20562_, net.minecraft.world.entity.monster.Zombie.m_34328_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20530_, net.minecraft.world.entity.monster.Zombie.m_34328_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20481_, net.minecraft.world.entity.monster.AbstractSkeleton.m_32166_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20557_, net.minecraft.world.entity.animal.Cow.m_28307_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20563_, net.minecraft.world.entity.monster.ElderGuardian.m_32471_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20496_, net.minecraft.world.entity.boss.wither.WitherBoss.m_31501_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_217015_, net.minecraft.world.entity.monster.warden.Warden.m_219392_().m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20479_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 16.0).m_22268_(Attributes.f_22279_, 0.3).m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20554_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 12.0).m_22268_(Attributes.f_22279_, 0.3).m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20495_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 26.0).m_22268_(Attributes.f_22279_, 0.25).m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20513_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 24.0).m_22268_(Attributes.f_22279_, 0.35).m_22268_(Attributes.f_22281_, 5.0).m_22268_(Attributes.f_22277_, 32.0).m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20511_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 16.0).m_22268_(Attributes.f_22279_, 0.35).m_22268_(Attributes.f_22281_, 5.0).m_22265_());
        SUPPLIERS.putIfAbsent(EntityType.f_20454_, Monster.m_33035_().m_22268_(Attributes.f_22276_, 100.0).m_22268_(Attributes.f_22279_, 0.5).m_22268_(Attributes.f_22281_, 50.0).m_22265_());
    }
}
