// Stand-in for Minecraft's SavedData: data saved with a level, with a dirty flag; written as compressed NBT {data:..., DataVersion}.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    /** Writes the data; subclasses override this or its official name save. */
    public CompoundTag m_7176_(CompoundTag tag) { return save(tag); }
    public CompoundTag save(CompoundTag tag) { return m_7176_(tag); }
    public void m_77762_() { m_77760_(true); }
    public void m_77760_(boolean d) { dirty = d; }
    public boolean m_77764_() { return dirty; }
    public void setDirty() { m_77762_(); }
    public boolean isDirty() { return m_77764_(); }

    public void m_77757_(File file) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 3465);
        try { NbtIo.m_128944_(root, file); }
        catch (IOException e) { org.slf4j.LoggerFactory.getLogger(SavedData.class).error("Could not save data {}", this, e); }
        m_77760_(false);
    }
}
