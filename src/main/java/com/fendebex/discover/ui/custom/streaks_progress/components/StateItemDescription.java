package com.fendebex.discover.ui.custom.streaks_progress.components;

/**
 * State item description.
 */
public class StateItemDescription extends BaseItem {

    private final String text;

    /**
     * BaseItem reads color and size from the same builder. The text stays null if it was never
     * set.
     */
    protected StateItemDescription(StateItemDescription.Builder<?> builder) {
        super(builder);
        text = builder.text;
    }

    /**
     * Get the text.
     */
    public String getText() {
        return text;
    }

    /** 
     * Start building a new state item description instance.
     *
     * @return A new state item description builder instance.
     */    
    public static StateItemDescription.Builder<?> builder() {
        // A builder returned here yields a StateItemDescription from build, even after color or
        // size is called.
        return new StateItemDescription.Builder2();
    }

    /**
     * Builder for {@link StateItemDescription}.
     */
    public static abstract class Builder<T extends StateItemDescription.Builder<T>> extends BaseItem.Builder<T> {
        private String text;

        /**
         * Set the text.
         */
        public T text(String text) {
            this.text = text;
            // The cast is unchecked, but self already returns T, so it holds while each subclass's
            // self returns this.
            return (T)this.self();
        }

        /**
         * Build the state item description.
         */
        @Override
        public StateItemDescription build() {
            // This override makes chained calls end in a StateItemDescription instead of a plain
            // BaseItem.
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
