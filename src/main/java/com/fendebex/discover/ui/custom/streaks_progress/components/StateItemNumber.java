package com.fendebex.discover.ui.custom.streaks_progress.components;

/**
 * State item number.
 */
public class  StateItemNumber extends BaseItem {

    private int number;

    /**
     * Color and size come from BaseItem's constructor. The number is 0 unless it was set on the
     * builder.
     */
    protected StateItemNumber(StateItemNumber.Builder<?> builder) {
        super(builder);
        number = builder.number;
    }

    /**
     * Get the number.
     */
    public int getNumber() {
        return number;
    }

    /** 
     * Start building a new state item number instance.
     *
     * @return A new state item number builder instance.
     */    
    public static StateItemNumber.Builder<?> builder() {
        // A builder returned here yields a StateItemNumber from build, even after color or size is
        // called.
        return new StateItemNumber.Builder2();
    }

    /**
     * Builder for {@link StateItemNumber}.
     */
    public static abstract class Builder<T extends StateItemNumber.Builder<T>> extends BaseItem.Builder<T> {
        private int number;

        /**
         * Set the number.
         */
        public T number(int number) {
            this.number = number;
            // The cast is unchecked, but self already returns T, so it holds while each subclass's
            // self returns this.
            return (T)this.self();
        }

        /**
         * Build the state item number.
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
