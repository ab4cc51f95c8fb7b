package com.fendebex.discover.ui.custom.streaks_progress.components;

/**
 * Color and size are copied from the builder when the item is built and cannot change afterwards.
 * Unset values stay 0.
 */
public class BaseItem {

    private final int color;
    private final float size;

    protected BaseItem(Builder<?> builder) {
        color = builder.color;
        size = builder.size;
    }

    /**
     * Get the color
     */
    public int getColor() {
        return color;
    }

    /**
     * Get the size
     */
    public float getSize() {
        return size;
    }

    /**
     * Start building a new base item instance.
     *
     * @return A new base item builder instance.
     */
    public static Builder<?> builder() {
        // The builder returned here produces a plain BaseItem.
        return new Builder2();
    }

    /**
     * Builder for {@link BaseItem}.
     */
    public static abstract class Builder<T extends Builder<T>> {
        private int color;
        private float size;

        protected abstract T self();

        /**
         * Set the color.
         */
        public T color(int color) {
            this.color = color;
            return self();
        }

        /**
         * Set the size.
         */
        public T size(float size) {
            this.size = size;
            return self();
        }

        /**
         * Build the base item.
         */
        public BaseItem build() {
            return new BaseItem(this);
        }

    }

    private static class Builder2 extends Builder<Builder2> {
        @Override
        protected Builder2 self() {
            return this;
        }
    }
}
