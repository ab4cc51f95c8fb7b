/*
 * Adds an integer to the colour and size of BaseItem; callers chain number, color and size on the
 * builder from builder() and then call build.
 */
package com.fendebex.home.ui.custom.streaks_progress.components;

public class StateItemNumber extends BaseItem {
   private int number;

   protected StateItemNumber(StateItemNumber.Builder<?> builder) {
      super(builder);
      this.number = builder.number;
   }

   public static StateItemNumber.Builder<?> builder() {
      // number defaults to 0 when its setter is never called, as do color and size.
      return new StateItemNumber.Builder2();
   }

   public int getNumber() {
      return this.number;
   }

   public abstract static class Builder<T extends StateItemNumber.Builder<T>> extends BaseItem.Builder<T> {
      private int number;

      public T number(int number) {
         this.number = number;
         return (T)this.self();
      }

      /**
       * Overrides build so the number set on the builder is carried into the item rather than lost
       * in a plain BaseItem.
       */
      @Override
      public StateItemNumber build() {
         return new StateItemNumber(this);
      }
   }

   private static class Builder2 extends StateItemNumber.Builder<StateItemNumber.Builder2> {
      @Override
      protected StateItemNumber.Builder2 self() {
         return this;
      }
   }
}
