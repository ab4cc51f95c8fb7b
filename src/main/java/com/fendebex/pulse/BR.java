package com.fendebex.pulse;

/**
 * The BR class gives access to the variables bound
 * in each Data Binding-enabled layout.
 */
public class BR {

   /**
    * Ids must match the keys registered in DataBinderMapperImpl's InnerBrLookup.
    */
   public static final int _all = 0;

   public static final int constants = 1;

   public static final int iconSettingsItem = 2;

   public static final int vModel = 3;
}
