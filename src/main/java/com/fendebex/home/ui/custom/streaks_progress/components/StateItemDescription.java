/*
 * Adds a text to the colour and size of BaseItem, built through a builder that extends BaseItem's,
 * so all three setters chain in any order and build returns a StateItemDescription.
 */
package com.fendebex.home.ui.custom.streaks_progress.components;

public class StateItemDescription extends BaseItem {
   private final String text;

   protected StateItemDescription(StateItemDescription.Builder<?> builder) {
      super(builder);
      this.text = builder.text;
   }

   public static StateItemDescription.Builder<?> builder() {
      // An unset text stays null, e.g. builder().color(c).size(12f).build() gives a description
      // whose getText returns null.
      return new StateItemDescription.Builder2();
   }

   public String getText() {
      return this.text;
   }

   public abstract static class Builder<T extends StateItemDescription.Builder<T>> extends BaseItem.Builder<T> {
      private String text;

      public T text(String text) {
         this.text = text;
         return (T)this.self();
      }

      /**
       * Without this override the inherited build would return a plain BaseItem and drop the text.
       */
      @Override
      public StateItemDescription build() {
         return new StateItemDescription(this);
      }
   }

   private static class Builder2 extends StateItemDescription.Builder<StateItemDescription.Builder2> {
      @Override
      protected StateItemDescription.Builder2 self() {
         return this;
      }
   }
}
