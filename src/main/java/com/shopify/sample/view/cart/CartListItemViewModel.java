/*
 * Builds the cart list row for one CartItem, drawn with the product list row layout. Rows match by
 * variant id, so a quantity change updates the same row, and content matches by full item
 * equality. Its holder fills the row each time it is bound and reports taps with the model bound
 * at that moment.
 */
package com.shopify.sample.view.cart;

import android.view.View;
import android.widget.TextView;

import com.shopify.sample.R;
import com.shopify.sample.domain.model.CartItem;
import com.shopify.sample.view.base.ListItemViewHolder;
import com.shopify.sample.view.base.ListItemViewModel;
import com.shopify.sample.view.widget.image.ShopifyDraweeView;
import com.fendebex.commons.util.NumberUtils;

import java.math.BigDecimal;

/**
 * Cart row for one line: image, "quantity x title (variant)" and the line's price.
 */
final class CartListItemViewModel extends ListItemViewModel<CartItem> {

    CartListItemViewModel(CartItem payload) {
        super(payload, R.layout.product_list_item);
    }

    @Override
    public ListItemViewHolder<CartItem, ListItemViewModel<CartItem>> createViewHolder(
            View itemView, ListItemViewHolder.OnClickListener onClickListener) {
        return new ItemViewHolder(itemView, onClickListener);
    }

    @Override
    public boolean equalsById(ListItemViewModel other) {
        return other instanceof CartListItemViewModel
                && payload().getProductVariantId().equals(((CartListItemViewModel) other).payload().getProductVariantId());
    }

    @Override
    public boolean equalsByContent(ListItemViewModel other) {
        // CartItem is a data class, so this compares every field, including quantity and price.
        return other instanceof CartListItemViewModel && payload().equals(((CartListItemViewModel) other).payload());
    }

    static final class ItemViewHolder extends ListItemViewHolder<CartItem, ListItemViewModel<CartItem>> {
        final ShopifyDraweeView imageView;
        final TextView titleView;
        final TextView priceView;

        ItemViewHolder(View itemView, ListItemViewHolder.OnClickListener onClickListener) {
            super(onClickListener);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            priceView = itemView.findViewById(R.id.price);
            // The shared product row has a discounted price view. Cart rows hide it and show only
            // the line total.
            itemView.findViewById(R.id.price_discounted).setVisibility(View.GONE);
            // itemModel() is read at tap time, so a row rebound to another line reports that line.
            itemView.setOnClickListener(view -> onClickListener().onClick(itemModel()));
        }

        @Override
        public void bindModel(ListItemViewModel<CartItem> model, int position) {
            super.bindModel(model, position);
            CartItem item = model.payload();
            imageView.loadShopifyImage(item.getImage());
            // E.g. quantity 2 of "Shirt" in variant "Blue" reads "2 x Shirt (Blue)".
            titleView.setText(item.getQuantity() + " x " + item.getProductTitle() + " (" + item.getVariantTitle() + ")");
            // The line total is unit price times quantity, e.g. 19.99 and 3 give 59.97, formatted
            // with the item's display currency.
            priceView.setText(NumberUtils.formatPriceWithCurrencyCode(
                    item.getPrice().multiply(BigDecimal.valueOf(item.getQuantity())),
                    priceView.getContext(),
                    item.getDisplayCurrencyCode()));
        }
    }
}
