/*
 * Scrolls a vertical Menu inside a band viewHeight pixels tall starting at originY, driven by
 * keys, touches and per-frame ticks. Key and touch handlers only set targetScroll and
 * focusBarTarget and move the focus index; tick then eases scrollOffset and the focus marker
 * toward those targets and gives the item its focused flag once the marker arrives. Navigation
 * scrolls are capped at a sixth of the view per step, and lists that fit the view never scroll.
 * setList installs a list and snaps everything to its targets; subclasses draw with drawList and
 * may override the empty hooks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import engine.GameCanvas;
import engine.Scene;

public abstract class ScrollPane extends Scene
{
   public Menu itemList = null;
   public int originY;
   public int viewHeight;
   /**
    * Current scroll in pixels, eased toward targetScroll by tick.
    */
   public int scrollOffset;
   /**
    * Where scrolling is heading, always clamped to 0..totalHeight - viewHeight.
    */
   private int targetScroll;
   /**
    * Marker position in tenths of a pixel, eased toward focusBarTarget * 10.
    */
   public int focusBarPos;
   /**
    * offsetY of the last focused selectable item, in pixels.
    */
   private int focusBarTarget;
   /**
    * Ticks until a held up or down key repeats; 0 means no repeat pending.
    */
   public int repeatTimer;
   public int lastKey;
   public int thumbHeight;
   public int thumbY;

   /**
    * true selects the first item, false the last; moveSelection passes its own direction, so
    * moving past an end wraps to the other end.
    */
   private void moveToEdge(boolean top) {
      if (top) {
         selectItem(0, true);
      } else {
         selectItem(itemList.itemCount() - 1, false);
      }
   }

   public void tick() {
      if (itemList == null)
      {
         return;
      }

      if (itemList.focus == -1)
      {
         return;
      }

      boolean repeated = false;

      // Auto-repeat of a held navigation key
      if (repeatTimer > 0)
      {
         repeatTimer--;
         if (repeatTimer == 0)
         {
            // Re-entering handleKey sets repeatTimer back to 10, so a held key repeats every 10
            // ticks; on a repeat tick the marker does not move.
            if (keysDown[lastKey])
            {
               repeated = true;
               handleKey(lastKey, true);
            }
            else
            {
               repeatTimer = 0;
            }
         }
      }

      if (!repeated)
      {
         // Ease the focus marker towards its target position
         final int target = focusBarTarget * 10;
         if (focusBarPos / 10 != focusBarTarget)
         {
            int step;
            // Moves half the remaining gap and snaps once the step is under one pixel: from 0
            // toward 40 pixels it goes 200, 300, 350, 375, 387, then 400.
            if ((step = (target - focusBarPos) / 2) != 0 && (step <= 0 || step >= 10) && (step >= 0 || step <= -10))
            {
               focusBarPos += step;
            }
            else
            {
               focusBarPos = target;
            }
         }
         else
         {
            // Only once the marker has arrived does the item get its focused flag.
            itemList.getItem(itemList.focus).focused = true;
         }
      }

      if (itemList.totalHeight > viewHeight && scrollOffset != targetScroll)
      {
         int diff;
         // Halves the gap each tick and snaps when within 2 pixels; the thumb follows each step.
         if ((diff = targetScroll - scrollOffset) >= -2 && diff <= 2)
         {
            scrollOffset = targetScroll;
         }
         else
         {
            scrollOffset += diff / 2;
         }
         updateThumb();
      }
   }

   /**
    * Focuses the item at focus and centres it; for an unselectable item it tries the neighbour in
    * the inward direction, top moving down and bottom moving up.
    */
   private void selectItem(int focus, boolean top) {
      MenuItem item;
      if ((item = itemList.getItem(focus)).isSelectable())
      {
         focusItem(focus, true);
         setScrollOffset(item.offsetY + item.getHeight() / 2 - viewHeight / 2, true);
      }
      else
      {
         MenuItem next;
         // Without a neighbour the unselectable item keeps the focus and the view goes to that
         // end.
         if ((next = itemList.nextItem(focus, top ? 1 : -1, false)) == null)
         {
            focusItem(focus, true);
            if (top)
            {
               setScrollOffset(0, true);
            }
            else
            {
               scrollToBottom(true);
            }
         }
         else
         {
            int offset;
            if (top)
            {
               offset = item.offsetY;
            }
            else
            {
               offset = item.offsetY + item.getHeight() - viewHeight;
            }
            // The neighbour is used only if it fits in a view aligned to the edge item; otherwise
            // behave as if there were none.
            if (!isItemVisible(next, offset))
            {
               focusItem(focus, true);
               if (top)
               {
                  setScrollOffset(0, true);
               }
               else
               {
                  scrollToBottom(true);
               }
            }
            else
            {
               focusItem(itemList.indexOf(next), true);
               // Scrolls to the average of both centring offsets: centres at 20 and 60 in a
               // 100-pixel view give (-30 + 10) / 2 = -10, clamped to 0.
               setScrollOffset((item.offsetY + item.getHeight() / 2 - viewHeight / 2 + (next.offsetY + next.getHeight() / 2 - viewHeight / 2)) / 2, true);
            }
         }
      }
   }

   /**
    * Clears focus on the old list, lays out the new one and selects focus with forced scrolling;
    * -1 leaves nothing selected.
    */
   public final void setList(Menu menu, int focus) {
      repeatTimer = 0;
      focusBarPos = 0;
      if (itemList != null && itemList.focus != -1)
      {
         itemList.getItem(itemList.focus).focused = false;
         itemList.focus = -1;
      }

      itemList = menu;
      if (itemList != null)
      {
         itemList.layout();
         if (focus != -1)
         {
            selectItem(focus, true);
         }
      }

      // Jumps straight to the targets so a new list appears without easing.
      focusBarPos = focusBarTarget * 10;
      scrollOffset = targetScroll;
      updateThumb();
      onLayout();
   }

   /**
    * Sets a capped scroll target toward item and decides whether the focus may move to it;
    * autoCenter ignores scrollTo, force always moves the focus.
    */
   private void scrollToItem(MenuItem item, boolean autoCenter, int scrollTo, boolean force) {
      if (itemList.totalHeight <= viewHeight)
      {
         focusItem(itemList.indexOf(item), false);
      }
      else
      {
         if (autoCenter) {
            scrollTo = item.offsetY + item.getHeight() / 2 - viewHeight / 2;
         }

         if (scrollTo < 0) {
            scrollTo = 0;
         } else if (scrollTo > itemList.totalHeight - viewHeight) {
            scrollTo = itemList.totalHeight - viewHeight;
         }

         // Limit a single scroll step to a sixth of the view
         int maxStep = viewHeight / 6;
         // With viewHeight 120 the target moves at most 20 pixels per call.
         if (targetScroll > scrollTo) {
            if (targetScroll - scrollTo > maxStep) {
               scrollTo = targetScroll - maxStep;
            }
         } else if (scrollTo - targetScroll > maxStep) {
            scrollTo = targetScroll + maxStep;
         }

         targetScroll = scrollTo;
         updateThumb();
         boolean focusTarget;
         // Without force: with no focus the item needs to be taller than the view or fully
         // visible; with a visible focus it also must be selectable; with an off-screen focus an
         // unselectable item always takes it.
         if (force)
         {
            focusTarget = true;
         }
         else
         {
            if (itemList.focus == -1)
            {
               focusTarget = item.getHeight() > viewHeight || isItemVisible(item, targetScroll);
            }
            else if (isItemVisible(itemList.getItem(itemList.focus), targetScroll))
            {
               focusTarget = item.isSelectable() && (item.getHeight() > viewHeight || isItemVisible(item, targetScroll));
            }
            else
            {
               focusTarget = !item.isSelectable() || item.getHeight() > viewHeight || isItemVisible(item, targetScroll);
            }
         }
         if (focusTarget)
         {
            itemList.getItem(itemList.focus).focused = false;
            itemList.focus = itemList.indexOf(item);
            // An unselectable item takes the focus index but leaves the marker where it was.
            if (item.isSelectable())
            {
               focusBarTarget = item.offsetY;
            }
         }
      }
   }

   /**
    * One step up or down: a fitting list just moves focus, while a longer one either scrolls
    * toward the neighbour or keeps scrolling through a tall item before moving focus.
    */
   private void moveSelection(boolean down, boolean repeated)
   {
      if (itemList == null)
      {
         return;
      }

      if (itemList.focus == -1)
      {
         return;
      }

      boolean didScroll = false;
      MenuItem next = itemList.nextItem(itemList.focus, down ? 1 : -1, false);

      // The whole list is visible, so focus moves directly, and an end wraps unless the key is
      // held.
      if (itemList.totalHeight <= viewHeight)
      {
         if (next != null)
         {
            scrollToItem(next, true, 0, true);
         }
         else if (!repeated)
         {
            moveToEdge(down);
         }
      }
      else
      {
         if (next != null)
         {
            // A neighbour already fully on screen gets centred, within the step cap.
            if (isItemVisible(next, scrollOffset))
            {
               scrollToItem(next, true, 0, false);
            }
            else if (down)
            {
               int deltaEnd = next.offsetY + next.getHeight() - viewHeight;
               int deltaStart = next.offsetY + next.getHeight() / 2 - viewHeight / 2;

               // The comparisons choose between scrolling toward centring the neighbour, scrolling
               // a view further, or plain scrolling without moving focus.
               if (scrollOffset + viewHeight >= deltaStart)
               {
                  scrollToItem(next, false, deltaStart, false);
               }
               else if (scrollOffset + viewHeight >= deltaEnd)
               {
                  scrollToItem(next, false, scrollOffset + viewHeight, false);
               }
               else
               {
                  didScroll = true;
               }
            }
            else
            {
               int deltaStart = next.offsetY + next.getHeight() / 2 + viewHeight / 2;
               int deltaEnd = next.offsetY + viewHeight;

               if (scrollOffset <= deltaStart)
               {
                  scrollToItem(next, false, deltaStart - viewHeight, false);
               }
               else if (scrollOffset <= deltaEnd)
               {
                  scrollToItem(next, false, scrollOffset - viewHeight, false);
               }
               else
               {
                  didScroll = true;
               }
            }
         }
         else
         {
            didScroll = true;
         }

         // Plain scrolling: at the end of the range it wraps unless held, otherwise it moves at
         // most a sixth of the view toward that end.
         if (didScroll) {
            boolean atEnd = false;
            if (down) {
               if (scrollOffset == itemList.totalHeight - viewHeight) {
                  atEnd = true;
                  if (!repeated)
                  {
                     moveToEdge(true);
                  }
               }
            } else if (scrollOffset == 0) {
               atEnd = true;
               if (!repeated)
               {
                  moveToEdge(false);
               }
            }

            if (!atEnd)
            {
               if (down)
               {
                  scrollToBottom(false);
               }
               else
               {
                  setScrollOffset(0, false);
               }
            }
         }
      }
   }

   /**
    * True only when the whole item lies within the view placed at position; partly shown items
    * count as hidden.
    */
   private boolean isItemVisible(MenuItem item, int position)
   {
      if (item.offsetY >= position && item.offsetY + item.getHeight() <= position + viewHeight)
      {
         return true;
      }
      return false;
   }

   /**
    * Clamps to the scroll range and, unless forced, to a sixth of the view from the current
    * target; a list that fits resets both offsets to 0 at once.
    */
   private void setScrollOffset(int offset, boolean force)
   {
      if (itemList.totalHeight > viewHeight) {
         if (offset < 0) {
            offset = 0;
         } else if (offset > itemList.totalHeight - viewHeight) {
            offset = itemList.totalHeight - viewHeight;
         }

         if (!force) {
            int maxStep = viewHeight / 6;
            if (targetScroll > offset) {
               if (targetScroll - offset > maxStep) {
                  offset = targetScroll - maxStep;
               }
            } else if (offset - targetScroll > maxStep) {
               offset = targetScroll + maxStep;
            }
         }

         targetScroll = offset;
         updateThumb();
      } else {
         targetScroll = scrollOffset = 0;
      }
   }

   private void scrollToBottom(boolean force)
   {
      setScrollOffset(itemList.totalHeight - viewHeight, force);
   }

   /**
    * Moves the focus only to an item taller than the view, fully visible at targetScroll, or when
    * selectImmediately is set; the focused flag is set later by tick.
    */
   private void focusItem(int index, boolean selectImmediately)
   {
      MenuItem item;
      if (((item = itemList.getItem(index)).getHeight() > viewHeight || isItemVisible(item, targetScroll)) || selectImmediately)
      {
         if (itemList.focus != -1)
         {
            itemList.getItem(itemList.focus).focused = false;
         }
         itemList.focus = index;
         if (item.isSelectable())
         {
            focusBarTarget = item.offsetY;
         }
      }
   }

   public ScrollPane(GameCanvas canvas)
   {
      super(canvas);
   }

   /**
    * Key groups: 18/19 run the list's link, 17/5/16 activate the focused item, 12/2 move up, 14/8
    * move down, 15/4 and 13/6 step the value down or up.
    */
   public final void handleKey(int code, boolean repeated) {
      if (itemList == null)
      {
         return;
      }

      if (code == 18 || code == 19)
      {
         if (itemList.hasLink())
         {
            itemList.onAction(itemList.linkCmd, itemList.linkTarget, itemList.linkIndex, null);
         }
      }
      else if (code == 17 || code == 5 || code == 16)
      {
         if (itemList.focus != -1)
         {
            itemList.getItem(itemList.focus).onActivate();
         }
      }
      else if (code == 12 || code == 2)
      {
         // Each up or down press restarts the repeat countdown at 10 ticks.
         repeatTimer = 10;
         lastKey = code;
         moveSelection(false, repeated);
      }
      else if (code == 14 || code == 8)
      {
         repeatTimer = 10;
         lastKey = code;
         moveSelection(true, repeated);
      }
      else if (code == 15 || code == 4)
      {
         itemList.applyValue(-1, false);
      }
      else if (code == 13 || code == 6)
      {
         itemList.applyValue(1, false);
      }
   }

   // Scrollbar thumb size and position, only when the list overflows the view
   private void updateThumb()
   {
      // With viewHeight 100 and totalHeight 400 the thumb is 25 tall; at scrollOffset 150 of 300
      // it sits at originY + 150 * 75 / 300 = originY + 37.
      if (itemList != null && itemList.totalHeight > viewHeight)
      {
         thumbHeight = viewHeight * viewHeight / itemList.totalHeight;
         thumbY = originY + scrollOffset * (viewHeight - thumbHeight) / (itemList.totalHeight - viewHeight);
      }
   }

   /**
    * Empty hooks for subclasses to override.
    */
   public void onMusicOn()
   {
   }

   public void onSoundOn()
   {
   }

   public void onCommand(int code)
   {
   }

   public void onLayout()
   {
   }

   /**
    * Clips to the band, paints only items overlapping the visible range, then restores the
    * full-screen clip.
    */
   public final void drawList(Graphics graphics, int top, int clipHeight)
   {
      graphics.setClip(0, top, screenWidth, clipHeight);
      for (int idx = 0; idx < itemList.itemCount(); idx++)
      {
         MenuItem item = itemList.getItem(idx);
         if (item.offsetY + item.getHeight() > scrollOffset && item.offsetY < scrollOffset + viewHeight)
         {
            // Screen y of an item: originY plus the list's topOffset plus its offset, minus the
            // scroll.
            item.paint(graphics, originY + itemList.topOffset + item.offsetY - scrollOffset);
         }
      }
      graphics.setClip(0, 0, screenWidth, screenHeight);
   }

   // A touch on a list item focuses it; a touch on the focused item activates it
   public final void pointerInMenu(int x, int y)
   {
      // Hit-tests with the same screen y as drawList; only selectable items respond and the first
      // hit ends the search.
      for (int idx = 0; idx < itemList.itemCount(); idx++)
      {
         MenuItem item = itemList.getItem(idx);
         int top = originY + itemList.topOffset + item.offsetY - scrollOffset;
         if (item.isSelectable() && y >= top && y < top + item.getHeight())
         {
            if (idx == itemList.focus)
            {
               item.onActivate();
            }
            else
            {
               focusItem(idx, true);
            }
            return;
         }
      }
   }
}
