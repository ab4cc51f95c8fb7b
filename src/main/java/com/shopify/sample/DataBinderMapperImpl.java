/*
 * Maps this module's one data-binding layout between three forms: its resource id, the tag on its
 * root view and its binding class. getDataBinder converts a layout id to a local number through
 * INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag and constructs
 * DialogFragmentProductVariantsBindingImpl. getLayoutId works the other way, from tag to layout
 * id. collectDependencies adds the base adapters' mapper so its layouts resolve as well.
 */
package com.shopify.sample;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.shopify.sample.databinding.DialogFragmentProductVariantsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Resolves this module's one data-binding layout to its binding class. Any other layout gives null
 * or 0, so the other mappers get a chance.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for a missing key, so local numbers start at 1 and 0 means the
     * layout is not this module's.
     */
    private static final int LAYOUT_DIALOGFRAGMENTPRODUCTVARIANTS = 1;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_fragment_product_variants, LAYOUT_DIALOGFRAGMENTPRODUCTVARIANTS);
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        Object tag = null;
        // For example, any layout id other than the variants dialog gives 0, skips the tag check
        // and reaches default, which returns null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // A known layout must carry a tag on its root view; the tag is read here and checked
        // below.
        if (localizedLayoutId > 0 && (tag = view.getTag()) == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (localizedLayoutId) {
            case LAYOUT_DIALOGFRAGMENTPRODUCTVARIANTS:
                // Only this exact tag is accepted; any other tag on this layout throws instead of
                // returning null.
                if ("layout/dialog_fragment_product_variants_0".equals(tag)) {
                    return new DialogFragmentProductVariantsBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_fragment_product_variants is invalid. Received: " + tag);
            default:
                return null;
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // This module has no bindings that span several root views. So null comes back for a null
        // or empty array, an unknown layout or a tagged first view; only a known layout whose
        // first view is untagged throws.
        if (views == null || views.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // A null or unknown tag gives 0.
        if (tag == null || (tmpVal = InnerLayoutIdLookup.sKeys.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // Only id 0 is mapped, to "_all"; any other id gives null.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        // The dependency mapper is consulted as well, so bindings of the base adapters library
        // resolve through this mapper too.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Nested holder classes are initialized on first access, so each map is built only when it is
     * first needed.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys;

        static {
            SparseArray<String> sparseArray = new SparseArray<>(1);
            sKeys = sparseArray;
            sparseArray.put(0, "_all");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys;

        static {
            HashMap<String, Integer> hashMap = new HashMap<>(1);
            sKeys = hashMap;
            hashMap.put("layout/dialog_fragment_product_variants_0", Integer.valueOf((int) R.layout.dialog_fragment_product_variants));
        }
    }
}
