// Stand-in for Minecraft's VillagerProfession: name, job-site tests, requested items, secondary POI blocks and work sound.
package net.minecraft.world.entity.npc;

import com.google.common.collect.ImmutableSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public record VillagerProfession(String name, Predicate<Holder<PoiType>> heldJobSite, Predicate<Holder<PoiType>> acquirableJobSite,
        ImmutableSet<Item> requestedItems, ImmutableSet<Block> secondaryPoi, @Nullable SoundEvent workSound) {
    /**
     * Unlike Minecraft, where none may acquire any job site, none here gets this test too.
     */
    private static final Predicate<Holder<PoiType>> NO_SITE = h -> false;
    public static final VillagerProfession f_35585_ = plain("none");
    public static final VillagerProfession f_35586_ = plain("armorer");
    public static final VillagerProfession f_35587_ = plain("butcher");
    public static final VillagerProfession f_35588_ = plain("cartographer");
    public static final VillagerProfession f_35589_ = plain("cleric");
    /**
     * Unlike Minecraft's farmer, this one requests no wheat, seeds or bone meal and has no
     * farmland POI or work sound.
     */
    public static final VillagerProfession f_35590_ = plain("farmer");
    public static final VillagerProfession f_35591_ = plain("fisherman");
    public static final VillagerProfession f_35592_ = plain("fletcher");
    public static final VillagerProfession f_35593_ = plain("leatherworker");
    public static final VillagerProfession f_35594_ = plain("librarian");
    public static final VillagerProfession f_35595_ = plain("mason");
    public static final VillagerProfession f_35596_ = plain("nitwit");
    public static final VillagerProfession f_35597_ = plain("shepherd");
    public static final VillagerProfession f_35598_ = plain("toolsmith");
    public static final VillagerProfession f_35599_ = plain("weaponsmith");

    static final java.util.List<VillagerProfession> VANILLA = java.util.List.of(f_35585_, f_35586_, f_35587_, f_35588_, f_35589_, f_35590_, f_35591_, f_35592_,
            f_35593_, f_35594_, f_35595_, f_35596_, f_35597_, f_35598_, f_35599_);

    /** A vanilla profession: job sites are not modelled here, so no POI matches. */
    private static VillagerProfession plain(String name) { return new VillagerProfession(name, NO_SITE, NO_SITE, ImmutableSet.of(), ImmutableSet.of(), null); }

    @Override public String toString() { return name; }
}
