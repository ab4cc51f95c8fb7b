/*
 * Maps four dialog layout resource ids to their generated binding classes, checking the root
 * view's tag before building each binding. The static table turns a resource id into a local
 * number from 1 to 4, and getDataBinder switches on that number. getLayoutId works the other way,
 * from a tag string to a resource id, through a HashMap built on first use. Layouts outside the
 * table give null or 0, and collectDependencies returns the androidx base adapters mapper as this
 * mapper's dependency.
 */
package com.fendebex.commons;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fendebex.commons.databinding.DialogDebugMaterialDialogBindingImpl;
import com.fendebex.commons.databinding.DialogMaterialBasicBindingImpl;
import com.fendebex.commons.databinding.DialogMaterialStackButtonsBindingImpl;
import com.fendebex.commons.databinding.DialogMaterialTextInputBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * These local numbers are stored in the lookup below, and the switch repeats them as literals,
     * so both must change together.
     */
    private static final int LAYOUT_DIALOGDEBUGMATERIALDIALOG = 1;
    private static final int LAYOUT_DIALOGMATERIALBASIC = 2;
    private static final int LAYOUT_DIALOGMATERIALSTACKBUTTONS = 3;
    private static final int LAYOUT_DIALOGMATERIALTEXTINPUT = 4;
    /**
     * SparseIntArray.get returns 0 for an id that was never put, and callers read 0 as a layout
     * this mapper does not own.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_debug_material_dialog, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_material_basic, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_material_stack_buttons, 3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_material_text_input, 4);
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        Object tag = null;
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // The tag is read only for a known layout. For an unknown id the local number is 0, tag
        // stays null, and the default branch returns null without touching the view.
        if (localizedLayoutId > 0 && (tag = view.getTag()) == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (localizedLayoutId) {
            case 1:
                // The tag must match exactly, including the _0 suffix. For example, a view tagged
                // layout/dialog_material_basic_0 passed with the debug dialog's layout id still
                // throws below.
                if ("layout/dialog_debug_material_dialog_0".equals(tag)) {
                    return new DialogDebugMaterialDialogBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_debug_material_dialog is invalid. Received: " + tag);
            case 2:
                if ("layout/dialog_material_basic_0".equals(tag)) {
                    return new DialogMaterialBasicBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_material_basic is invalid. Received: " + tag);
            case 3:
                if ("layout/dialog_material_stack_buttons_0".equals(tag)) {
                    return new DialogMaterialStackButtonsBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_material_stack_buttons is invalid. Received: " + tag);
            case 4:
                if ("layout/dialog_material_text_input_0".equals(tag)) {
                    return new DialogMaterialTextInputBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_material_text_input is invalid. Received: " + tag);
            default:
                return null;
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returns null for null or empty input, for an unknown layout, or when the first view is
        // tagged. A known layout whose first view has no tag throws, so no binding is ever built
        // here.
        if (views == null || views.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // A null tag, or one absent from the map, returns 0, the same value the id table uses for
        // not found.
        if (tag == null || (tmpVal = InnerLayoutIdLookup.sKeys.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // Only id 0 ("_all") is registered, so every other id, including BR's 1 to 3, returns
        // null.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * As nested holder classes, these maps are built only the first time a BR id or tag is looked
     * up.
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
            HashMap<String, Integer> hashMap = new HashMap<>(4);
            sKeys = hashMap;
            // The keys are the same tag strings getDataBinder checks, so a tag resolved here maps
            // back to the layout that accepts it.
            hashMap.put("layout/dialog_debug_material_dialog_0", Integer.valueOf((int) R.layout.dialog_debug_material_dialog));
            sKeys.put("layout/dialog_material_basic_0", Integer.valueOf((int) R.layout.dialog_material_basic));
            sKeys.put("layout/dialog_material_stack_buttons_0", Integer.valueOf((int) R.layout.dialog_material_stack_buttons));
            sKeys.put("layout/dialog_material_text_input_0", Integer.valueOf((int) R.layout.dialog_material_text_input));
        }
    }
}
