// Stand-in for Minecraft's Minecraft (the client): keeps player, level, game mode, screen (setScreen closes the old and inits the new), options, HUD, hit result and the renderer/model holders; tick fires the client tick events, ticks the screen, reads the player's movement keys and moves the player (or its vehicle's copy, while it rides), sets the hit result (what the player looks at within reach) and posts Forge's pick-block key event; windowless, nothing is drawn.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.UUID;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public MultiPlayerGameMode f_91072_;
    public Screen f_91080_;
    public HitResult f_91077_;
    public final File f_91069_;
    public final Options f_91066_;
    public final Font f_91062_ = new Font();
    public final MouseHandler f_91067_ = new MouseHandler(this);
    public final Gui f_91065_;
    public final GameRenderer f_91063_;
    public final LevelRenderer f_91060_ = new LevelRenderer();
    private final User user;
    private final Window window = new Window();
    private final EntityModelSet entityModels = new EntityModelSet(LayerDefinitions.m_171110_());
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final HotbarManager hotbarManager = new HotbarManager();
    private ResourceManager resourceManager;
    private MinecraftServer singleplayerServer;
    private boolean pause;
    private float partialTick;

    public Minecraft(File gameDirectory, User user) {
        instance = this;
        this.f_91069_ = gameDirectory;
        this.f_91066_ = new Options(gameDirectory);
        this.user = user;
        this.f_91065_ = new net.minecraftforge.client.gui.overlay.ForgeGui(this);
        this.itemRenderer = new ItemRenderer(this, modelManager);
        this.entityRenderDispatcher = new EntityRenderDispatcher(this, itemRenderer, entityModels, f_91062_);
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(f_91062_, entityModels, itemRenderer, entityRenderDispatcher);
        this.f_91063_ = new GameRenderer(this);
    }

    public static Minecraft m_91087_() {
        // Builds a default client on first call, whereas the game only returns its existing
        // instance.
        if (instance == null) new Minecraft(new File("."), new User("Player", new UUID(0L, 0L).toString()));
        return instance;
    }

    /**
     * A null screen only closes here, whereas the game opens the title screen when no level is
     * loaded and the death screen for a dead player; Forge's screen opening and closing events are
     * not posted.
     */
    public void m_91152_(Screen screen) {
        if (this.f_91080_ != null) this.f_91080_.m_7861_();
        this.f_91080_ = screen;
        if (screen != null) {
            System.out.println("[screen] " + screen.m_96636_().getString() + " (" + screen.getClass().getSimpleName() + ")");
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        } else {
            System.out.println("[screen] closed");
        }
    }

    /** One client tick: the Forge client tick events around the open screen's tick and the player's input and move (or ride). */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91074_ != null) {
            f_91074_.clientInput();
            if (f_91074_.m_20159_()) f_91074_.clientRide(); else f_91074_.clientMove();
            // The hit result is set once per tick here, whereas the game picks it in its renderer
            // each frame.
            f_91077_ = pick();
            while (f_91066_.keyPickItem.m_90859_()) pickBlock();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** What the crosshair is on: the nearest block along the look within the player's block reach (the level's clip), or an entity the look meets nearer than it. */
    private HitResult pick() {
        Vec3 eye = f_91074_.m_146892_(), look = f_91074_.m_20252_(1.0F);
        HitResult block = f_91073_.m_45547_(new ClipContext(eye, eye.m_82549_(look.m_82490_(f_91074_.m_21133_(ForgeMod.BLOCK_REACH.get()))), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, f_91074_));
        Vec3 end = block.m_82450_();
        EntityHitResult entity = ProjectileUtil.m_150175_(f_91073_, f_91074_, eye, end, f_91074_.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1.0),
                e -> e != f_91074_.m_20202_() && e.m_6087_(), 0.0F);
        return entity != null && eye.m_82557_(entity.m_82450_()) < eye.m_82557_(end) ? entity : block;
    }

    /** The pick-block key: Forge's InteractionKeyMappingTriggered for button 2 and the main hand; the game's own pick (the item into the hotbar, a creative copy) is not rebuilt, canceled or not. */
    private void pickBlock() {
        MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(2, f_91066_.keyPickItem, InteractionHand.MAIN_HAND));
    }

    public User m_91094_() {
        return user;
    }

    public Window m_91268_() {
        return window;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public ModelManager m_91304_() {
        return modelManager;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public HotbarManager m_91303_() {
        return hotbarManager;
    }

    /**
     * Stays null until setResourceManager is called, whereas the game builds its resource manager
     * at start-up.
     */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : f_91074_.f_108617_;
    }

    public MinecraftServer m_91092_() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }

    public Entity m_91288_() {
        return f_91074_;
    }

    /**
     * Always false, because nothing sets pause; the game returns true while a singleplayer world
     * is paused.
     */
    public boolean m_91104_() {
        return pause;
    }

    /**
     * Always 0, because no frame timer advances it; the game returns the fraction of a tick since
     * the last one.
     */
    public float m_91296_() {
        return partialTick;
    }

    /**
     * Only the entity's own glow counts; the game also outlines players for a spectator holding
     * the outlines key.
     */
    public boolean shouldEntityAppearGlowing(Entity entity) {
        return entity.m_142038_();
    }

    public WorldOpenFlows m_231466_() {
        return new WorldOpenFlows(this);
    }
}
