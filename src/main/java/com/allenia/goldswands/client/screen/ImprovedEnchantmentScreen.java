/*
 * Draws the gold-fuelled enchanting screen and animates its 3D book. Each client tick runs
 * `tickBook`, which advances the open and flip state and keeps the previous values in `oOpen` and
 * `oFlip`; `renderBook` then blends old and new by the partial tick for smooth motion. The
 * background pass draws three offer rows from the menu's `costs`, `enchantClue` and `levelClue`
 * arrays. The first row becomes a "Remove" button whenever its cost is non-zero. Clicks and
 * tooltips use the same row geometry: 108 pixels wide, starting 60 right of the panel and 14 down,
 * 19 pixels per row.
 */
package com.allenia.goldswands.client.screen;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.allenia.goldswands.block.ImprovedEnchantmentMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentNames;
import net.minecraft.client.model.BookModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

public class ImprovedEnchantmentScreen extends AbstractContainerScreen<ImprovedEnchantmentMenu> {
   private static final ResourceLocation ENCHANTING_TABLE_LOCATION = new ResourceLocation("textures/gui/container/enchanting_table.png");
   private static final ResourceLocation ENCHANTING_BOOK_LOCATION = new ResourceLocation("textures/entity/enchanting_table_book.png");
   /**
    * Used only by `tickBook` to jitter `flipT` when the item in slot 0 changes.
    */
   private final RandomSource random = RandomSource.m_216327_();
   private BookModel bookModel;
   /**
    * Counts ticks and is never read in this class.
    */
   public int time;
   /**
    * `flip` and `open` hold this tick's values and the `o` fields hold the previous tick's, for
    * interpolation; `flipT` is the target `flip` eases toward, and `flipA` is its smoothed
    * per-tick step.
    */
   public float flip;
   public float oFlip;
   public float flipT;
   public float flipA;
   public float open;
   public float oOpen;
   /**
    * Starts as the empty stack, so the first non-empty item placed in slot 0 counts as a change.
    */
   private ItemStack last = ItemStack.f_41583_;

   public ImprovedEnchantmentScreen(ImprovedEnchantmentMenu menu, Inventory inventory, Component title) {
      super(menu, inventory, title);
   }

   /**
    * The book model must be built here before the first render, because `renderBook` dereferences
    * `bookModel` without a null check.
    */
   protected void m_7856_() {
      super.m_7856_();
      this.bookModel = new BookModel(this.f_96541_.m_167973_().m_171103_(ModelLayers.f_171271_));
   }

   public void m_181908_() {
      super.m_181908_();
      this.tickBook();
   }

   public boolean m_6375_(double mouseX, double mouseY, int button) {
      // Centres the panel: `i` and `j` are the panel's top-left corner, taken from the screen and
      // image sizes.
      int i = (this.f_96543_ - this.f_97726_) / 2;
      int j = (this.f_96544_ - this.f_97727_) / 2;

      // Rows span y offsets 14–32, 33–51 and 52–70 (14 + 19·k); the first row that contains the
      // click and that the menu accepts sends its index k, together with the menu's `f_38840_` id,
      // and consumes the click.
      for(int k = 0; k < 3; ++k) {
         double d0 = mouseX - (double)(i + 60);
         double d1 = mouseY - (double)(j + 14 + 19 * k);
         if (d0 >= 0.0D && d1 >= 0.0D && d0 < 108.0D && d1 < 19.0D && this.f_97732_.m_6366_(this.f_96541_.f_91074_, k)) {
            this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, k);
            return true;
         }
      }

      return super.m_6375_(mouseX, mouseY, button);
   }

   protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
      int i = (this.f_96543_ - this.f_97726_) / 2;
      int j = (this.f_96544_ - this.f_97727_) / 2;
      guiGraphics.m_280218_(ENCHANTING_TABLE_LOCATION, i, j, 0, 0, this.f_97726_, this.f_97727_);
      this.renderBook(guiGraphics, i, j, partialTick);
      // Seeds the shared name generator with the menu's seed, so every row's name below is drawn
      // from the same sequence each frame.
      EnchantmentNames.m_98734_().m_98735_(this.f_97732_.getEnchantmentSeed());
      // Despite its variable name, this is the menu's gold count, and it is what the rows are
      // checked against.
      int lapisHeld = this.f_97732_.getGoldCount();

      for(int l = 0; l < 3; ++l) {
         int buttonX = i + 60;
         int textX = buttonX + 20;
         int cost = this.f_97732_.costs[l];
         // A costed first row is drawn as the remover instead of an offer, so row 0 never reaches
         // the offer drawing below.
         if (l == 0 && cost != 0) {
            this.renderRemoverButton(guiGraphics, buttonX, textX, j, lapisHeld, mouseX, mouseY, i);
            continue;
         }
         if (cost == 0) {
            guiGraphics.m_280218_(ENCHANTING_TABLE_LOCATION, buttonX, j + 14 + 19 * l, 0, 185, 108, 19);
         } else {
            String costText = "" + cost;
            // The name gets whatever width the right-aligned cost number leaves: with cost "12",
            // `textWidth` is 86 minus the font width of "12".
            int textWidth = 86 - this.f_96547_.m_92895_(costText);
            FormattedText formattedText = EnchantmentNames.m_98734_().m_98737_(this.f_96547_, textWidth);
            int color = 6839882;
            // Rows need 3, 6 and 9 gold, for l = 0, 1 and 2.
            int lapisRequired = (l + 1) * 3;
            // A row is active when the player has enough gold and enough of the `f_36078_` value,
            // or the abilities flag is set; in every case the row also needs an enchant clue other
            // than -1.
            if ((lapisHeld >= lapisRequired && this.f_96541_.f_91074_.f_36078_ >= cost || this.f_96541_.f_91074_.m_150110_().f_35937_) && this.f_97732_.enchantClue[l] != -1) {
               int hoverX = mouseX - (i + 60);
               int hoverY = mouseY - (j + 14 + 19 * l);
               if (hoverX >= 0 && hoverY >= 0 && hoverX < 108 && hoverY < 19) {
                  guiGraphics.m_280218_(ENCHANTING_TABLE_LOCATION, buttonX, j + 14 + 19 * l, 0, 204, 108, 19);
                  color = 16777088;
               } else {
                  guiGraphics.m_280218_(ENCHANTING_TABLE_LOCATION, buttonX, j + 14 + 19 * l, 0, 166, 108, 19);
               }

               // The icon sprite is picked by row: u = 16·l, taken from the v = 223 strip when
               // active and the v = 239 strip when disabled.
               guiGraphics.m_280218_(ENCHANTING_TABLE_LOCATION, buttonX + 1, j + 15 + 19 * l, 16 * l, 223, 16, 16);
               guiGraphics.m_280554_(this.f_96547_, formattedText, textX, j + 16 + 19 * l, textWidth, color);
               // Reassigned after the name is drawn, so this colour applies only to the cost
               // number drawn after the branch.
               color = 8453920;
            } else {
               guiGraphics.m_280218_(ENCHANTING_TABLE_LOCATION, buttonX, j + 14 + 19 * l, 0, 185, 108, 19);
               guiGraphics.m_280218_(ENCHANTING_TABLE_LOCATION, buttonX + 1, j + 15 + 19 * l, 16 * l, 239, 16, 16);
               // Masking the lowest bit of each channel and shifting right by one halves every RGB
               // channel, which darkens the name without a carry spilling into the next channel.
               guiGraphics.m_280554_(this.f_96547_, formattedText, textX, j + 16 + 19 * l, textWidth, (color & 16711422) >> 1);
               color = 4226832;
            }

            guiGraphics.m_280488_(this.f_96547_, costText, textX + 86 - this.f_96547_.m_92895_(costText), j + 16 + 19 * l + 7, color);
         }
      }

   }

   /**
    * Draws row 0 as a removal offer that shows "+cost" as a refund; it uses the same sprites and
    * hover box as an offer row, but its strings and colours are fixed.
    */
   private void renderRemoverButton(GuiGraphics g, int x, int textX, int top, int lapisHeld, int mouseX, int mouseY, int left) {
      int lvl = this.f_97732_.costs[0];
      Enchantment enchantment = Enchantment.m_44697_(this.f_97732_.enchantClue[0]);
      String refund = "+" + lvl;
      int textWidth = 86 - this.f_96547_.m_92895_(refund);
      // An unknown clue id gives an empty name, so the label reads just "Remove ".
      Component name = enchantment == null ? Component.m_237119_() : enchantment.m_44700_(this.f_97732_.levelClue[0]);
      FormattedText label = this.f_96547_.m_92854_(Component.m_237113_("Remove ").m_7220_(name), textWidth);
      // Unlike offer rows, usability only compares gold against the row's cost, with no level
      // check and no clue check.
      boolean usable = lapisHeld >= lvl || this.f_96541_.f_91074_.m_150110_().f_35937_;
      int y = top + 14;
      if (usable) {
         boolean hover = mouseX - x >= 0 && mouseY - y >= 0 && mouseX - x < 108 && mouseY - y < 19;
         g.m_280218_(ENCHANTING_TABLE_LOCATION, x, y, 0, hover ? 204 : 166, 108, 19);
         g.m_280218_(ENCHANTING_TABLE_LOCATION, x + 1, y + 1, 0, 223, 16, 16);
         g.m_280554_(this.f_96547_, label, textX, top + 16, textWidth, hover ? 16777088 : 6839882);
         g.m_280488_(this.f_96547_, refund, textX + 86 - this.f_96547_.m_92895_(refund), top + 16 + 7, 8453920);
      } else {
         g.m_280218_(ENCHANTING_TABLE_LOCATION, x, y, 0, 185, 108, 19);
         g.m_280218_(ENCHANTING_TABLE_LOCATION, x + 1, y + 1, 0, 239, 16, 16);
         g.m_280554_(this.f_96547_, label, textX, top + 16, textWidth, 3419941);
         g.m_280488_(this.f_96547_, refund, textX + 86 - this.f_96547_.m_92895_(refund), top + 16 + 7, 4226832);
      }

   }

   /**
    * Applies a stack of transforms around one push/pop pair: anchor at panel offset (33, 31), flip
    * X through the scale of -40, tilt 25°, then slide and turn the book by how closed it is
    * (`openAmount` 0 gives -180°, 1 gives -90°).
    */
   private void renderBook(GuiGraphics guiGraphics, int x, int y, float partialTick) {
      float openAmount = Mth.m_14179_(partialTick, this.oOpen, this.open);
      float flipAmount = Mth.m_14179_(partialTick, this.oFlip, this.flip);
      Lighting.m_166384_();
      guiGraphics.m_280168_().m_85836_();
      guiGraphics.m_280168_().m_252880_((float)(x + 33), (float)(y + 31), 100.0F);
      guiGraphics.m_280168_().m_85841_(-40.0F, 40.0F, 40.0F);
      guiGraphics.m_280168_().m_252781_(Axis.f_252529_.m_252977_(25.0F));
      guiGraphics.m_280168_().m_252880_((1.0F - openAmount) * 0.2F, (1.0F - openAmount) * 0.1F, (1.0F - openAmount) * 0.25F);
      float pageAngle = -(1.0F - openAmount) * 90.0F - 90.0F;
      guiGraphics.m_280168_().m_252781_(Axis.f_252436_.m_252977_(pageAngle));
      guiGraphics.m_280168_().m_252781_(Axis.f_252529_.m_252977_(180.0F));
      // The two pages are offset by a quarter and three-quarters of `flipAmount`, then stretched
      // by 1.6, shifted by 0.3 and clamped to 0..1, so they turn at staggered times.
      float leftPageFlip = Mth.m_14036_(Mth.m_14187_(flipAmount + 0.25F) * 1.6F - 0.3F, 0.0F, 1.0F);
      float rightPageFlip = Mth.m_14036_(Mth.m_14187_(flipAmount + 0.75F) * 1.6F - 0.3F, 0.0F, 1.0F);
      this.bookModel.m_102292_(0.0F, leftPageFlip, rightPageFlip, openAmount);
      VertexConsumer vertexconsumer = guiGraphics.m_280091_().m_6299_(this.bookModel.m_103119_(ENCHANTING_BOOK_LOCATION));
      this.bookModel.m_7695_(guiGraphics.m_280168_(), vertexconsumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
      // The buffered book geometry is flushed before the pop, while the book's pose is still on
      // the stack.
      guiGraphics.m_280262_();
      // Closes the push above; without it the book transform would leak into every later draw call
      // of the frame.
      guiGraphics.m_280168_().m_85849_();
      Lighting.m_84931_();
   }

   public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
      // The passed partial tick is replaced with the client's own value before anything uses it.
      partialTick = this.f_96541_.m_91296_();
      this.m_280273_(guiGraphics);
      super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
      this.m_280072_(guiGraphics, mouseX, mouseY);
      boolean creative = this.f_96541_.f_91074_.m_150110_().f_35937_;
      int lapisHeld = this.f_97732_.getGoldCount();
      int j = 0;

      // Checks the three rows in order and shows at most one tooltip, stopping at the first
      // hovered row that has a cost.
      while(true) {
         if (j >= 3) {
            return;
         }

         int cost = this.f_97732_.costs[j];
         Enchantment enchantment = Enchantment.m_44697_(this.f_97732_.enchantClue[j]);
         int level = this.f_97732_.levelClue[j];
         int baseSlotLevel = j + 1;
         int lapisRequired = baseSlotLevel * 3;
         int xpCost = baseSlotLevel * 3;
         // Hover boxes here are 17 pixels tall, not the 19 the click and highlight code use.
         if (j == 0 && this.m_6774_(60, 14, 108, 17, mouseX, mouseY) && cost > 0) {
            List<Component> list = Lists.newArrayList();
            list.add(Component.m_237113_("Remove ").m_7220_(enchantment == null ? Component.m_237119_() : enchantment.m_44700_(level)).m_130940_(ChatFormatting.WHITE));
            list.add(CommonComponents.f_237098_);
            if (!creative) {
               list.add(Component.m_237110_(cost == 1 ? "container.enchant.lapis.one" : "container.enchant.lapis.many", new Object[]{cost}).m_130940_(lapisHeld >= cost ? ChatFormatting.GRAY : ChatFormatting.RED));
            }

            list.add(Component.m_237113_("Refunds " + cost + (cost == 1 ? " level" : " levels")).m_130940_(ChatFormatting.GREEN));
            list.add(Component.m_237113_("Place the item again to pick another enchantment").m_130940_(ChatFormatting.DARK_GRAY));
            guiGraphics.m_280666_(this.f_96547_, list, mouseX, mouseY);
            // Ends the row loop so that row 0's generic tooltip below is never also shown.
            break;
         }

         if (this.m_6774_(60, 14 + 19 * j, 108, 17, mouseX, mouseY) && cost > 0) {
            List<Component> list = Lists.newArrayList();
            list.add(Component.m_237110_("container.enchant.clue", new Object[]{enchantment == null ? "" : enchantment.m_44700_(level)}).m_130940_(ChatFormatting.WHITE));
            // A costed row with no known enchantment gets a red limited-enchantability note
            // instead of cost lines.
            if (enchantment == null) {
               list.add(Component.m_237113_(""));
               list.add(Component.m_237115_("forge.container.enchant.limitedEnchantability").m_130940_(ChatFormatting.RED));
            } else if (!creative) {
               list.add(CommonComponents.f_237098_);
               if (this.f_96541_.f_91074_.f_36078_ < cost) {
                  list.add(Component.m_237110_("container.enchant.level.requirement", new Object[]{this.f_97732_.costs[j]}).m_130940_(ChatFormatting.RED));
               } else {
                  MutableComponent lapisText = Component.m_237110_("container.enchant.lapis.many", new Object[]{lapisRequired});
                  list.add(lapisText.m_130940_(lapisHeld >= lapisRequired ? ChatFormatting.GRAY : ChatFormatting.RED));
                  MutableComponent levelText;

                  if (xpCost == 1) {
                        levelText = Component.m_237115_("container.enchant.level.one");
                  } else {
                        levelText = Component.m_237110_("container.enchant.level.many", new Object[]{xpCost});
                  }

                  list.add(levelText.m_130940_(ChatFormatting.GRAY));
               }
            }

            guiGraphics.m_280666_(this.f_96547_, list, mouseX, mouseY);
            break;
         }

         ++j;
      }

   }

   public void tickBook() {
      ItemStack itemstack = this.f_97732_.m_38853_(0).m_7993_();
      // Only a change of item resets the target: `flipT` moves by random steps from -3 to 3 until
      // it is more than 1 away from `flip`, which guarantees a visible page turn.
      if (!ItemStack.m_41728_(itemstack, this.last)) {
         this.last = itemstack;

         do {
            this.flipT += (float)(this.random.m_188503_(4) - this.random.m_188503_(4));
         } while(!(this.flip > this.flipT + 1.0F) && !(this.flip < this.flipT - 1.0F));
      }

      ++this.time;
      this.oFlip = this.flip;
      this.oOpen = this.open;
      // The book opens by 0.2 per tick (0 to 1 in five ticks) while any row has a cost, and it
      // closes at the same rate otherwise.
      boolean anyCost = false;

      for(int i = 0; i < 3; ++i) {
         if (this.f_97732_.costs[i] != 0) {
            anyCost = true;
         }
      }

      if (anyCost) {
         this.open += 0.2F;
      } else {
         this.open -= 0.2F;
      }

      this.open = Mth.m_14036_(this.open, 0.0F, 1.0F);
      // Eases `flip` toward `flipT`: a gap of 2 gives 0.8, which is clamped to 0.2, and starting
      // from rest `flipA` becomes 0.18 and `flip` moves by 0.18.
      float flipDelta = (this.flipT - this.flip) * 0.4F;
      flipDelta = Mth.m_14036_(flipDelta, -0.2F, 0.2F);
      this.flipA += (flipDelta - this.flipA) * 0.9F;
      this.flip += this.flipA;
   }
}
