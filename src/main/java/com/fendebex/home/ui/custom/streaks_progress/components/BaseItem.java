/*
 * Holds an immutable colour and size for a streak progress item, set through a builder whose
 * generic self type lets subclass builders chain the shared setters and still return their own
 * builder type.
 */
package com.fendebex.home.ui.custom.streaks_progress.components;

public class BaseItem {
   private final int color;
   private final float size;

   protected BaseItem(BaseItem.Builder<?> builder) {
      this.color = builder.color;
      this.size = builder.size;
   }

   /**
    * Hands out a private concrete builder; fields left unset build as color 0 and size 0.0f.
    */
   public static BaseItem.Builder<?> builder() {
      return new BaseItem.Builder2();
   }

   public int getColor() {
      return this.color;
   }

   public float getSize() {
      return this.size;
   }

   public abstract static class Builder<T extends BaseItem.Builder<T>> {
      private int color;
      private float size;

      /**
       * Each concrete builder returns this, which is how color and size return T instead of the
       * base builder.
       */
      protected abstract T self();

      public T color(int color) {
         this.color = color;
         return this.self();
      }

      public T size(float size) {
         this.size = size;
         return this.self();
      }

      public BaseItem build() {
         return new BaseItem(this);
      }
   }

   private static class Builder2 extends BaseItem.Builder<BaseItem.Builder2> {
      @Override
      protected BaseItem.Builder2 self() {
         return this;
      }
   }
}
