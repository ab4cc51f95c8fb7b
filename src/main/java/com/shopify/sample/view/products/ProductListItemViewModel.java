/*
 * Renders one product as a tappable row with its image, title and price. When a lower price
 * applies, the row strikes through the main price and shows the discounted one. Binding first
 * looks for a cart-pricing identifier: if there is one, prices come from the cart-pricing cache or
 * an async fetch; if not, they come from the discount snapshot cache. Async results redraw the row
 * only if it still holds the same product id, because holders get rebound to other products.
 */
package com.shopify.sample.view.products;

import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.shopify.sample.R;
import com.shopify.sample.core.pricing.ShopifyCartPricing;
import com.shopify.sample.core.pricing.ShopifyCartPricingRepository;
import com.shopify.sample.core.pricing.ShopifyDiscountSnapshotRepository;
import com.shopify.sample.domain.model.Product;
import com.shopify.sample.view.base.ListItemViewHolder;
import com.shopify.sample.view.base.ListItemViewModel;
import com.shopify.sample.view.widget.image.ShopifyDraweeView;
import com.fendebex.commons.util.NumberUtils;
import com.fendebex.commons.util.TextViewExtensionsKt;

final class ProductListItemViewModel extends ListItemViewModel<Product> {

    ProductListItemViewModel(Product payload) {
        super(payload, R.layout.product_list_item);
    }

    @Override
    public ListItemViewHolder<Product, ListItemViewModel<Product>> createViewHolder(
            View itemView, ListItemViewHolder.OnClickListener onClickListener) {
        return new ItemViewHolder(itemView, onClickListener);
    }

    @Override
    public boolean equalsById(ListItemViewModel other) {
        // Rows of any other class never match, and a product row matches on product id alone even
        // when other fields differ.
        if (other instanceof ProductListItemViewModel) {
            Product payload = ((ProductListItemViewModel) other).payload();
            return payload().equalsById(payload);
        }
        return false;
    }

    @Override
    public boolean equalsByContent(ListItemViewModel other) {
        // Content comparison relies on Product.equals over the whole payload.
        if (other instanceof ProductListItemViewModel) {
            Product payload = ((ProductListItemViewModel) other).payload();
            return payload().equals(payload);
        }
        return false;
    }

    static final class ItemViewHolder extends ListItemViewHolder<Product, ListItemViewModel<Product>> {

        ShopifyDraweeView imageView;
        TextView titleView;
        TextView priceView;
        TextView discountedPriceView;
        /**
         * Field initializers run before the constructor body, so this listener already exists when
         * it is attached below. It reads itemModel() at click time, so a rebound holder reports
         * the model that is bound then.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener().onClick(itemModel());
            }
        };

        ItemViewHolder(View itemView, ListItemViewHolder.OnClickListener onClickListener) {
            super(onClickListener);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            priceView = itemView.findViewById(R.id.price);
            discountedPriceView = itemView.findViewById(R.id.price_discounted);
            // The tile background drawable together with the BACKGROUND outline and clipToOutline
            // makes the image clip to the background's shape.
            imageView.setBackgroundResource(R.drawable.shopify_product_image_tile_background);
            imageView.setClipToOutline(true);
            imageView.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
            // Converts 5 dp to pixels: at density 2.0 the elevation is 10 px, and at 3.0 it is 15
            // px.
            imageView.setElevation(5 * imageView.getResources().getDisplayMetrics().density);
            // discountedPriceView gets no listener, so taps on it are not forwarded.
            imageView.setOnClickListener(itemClickListener);
            titleView.setOnClickListener(itemClickListener);
            priceView.setOnClickListener(itemClickListener);
        }

        @Override
        public void bindModel(ListItemViewModel<Product> model, int position) {
            super.bindModel(model, position);
            imageView.loadShopifyImage(model.payload().image);
            titleView.setText(model.payload().title);

            Product product = model.payload();

            // A missing currency code becomes null instead of failing on name(), and null is what
            // the formatter then receives.
            String currencyCode = product.price.getCurrencyCode() == null ? null
                    : product.price.getCurrencyCode().name();
            // Double.parseDouble throws NumberFormatException for a non-numeric amount, which
            // aborts the bind.
            priceView.setText(
                    NumberUtils.formatPriceWithCurrencyCode(
                            Double.parseDouble(product.price.getAmount()),
                            imageView.getContext(),
                            currencyCode
                    )
            );

            String cartPricingIdentifier = cartPricingIdentifier(product);
            // Cart pricing takes precedence, and the return below means the snapshot path is never
            // reached when an identifier exists.
            if (cartPricingIdentifier != null) {
                ShopifyCartPricing cachedPricing = ShopifyCartPricingRepository.cachedCartPricing(
                        imageView.getContext(), cartPricingIdentifier, product.id, null, 1
                );
                // On a cache miss the row first shows the plain price and hides the discount,
                // which clears discount text left over from a product previously bound to this
                // holder.
                if (cachedPricing == null) {
                    TextViewExtensionsKt.strikeThrough(priceView, false);
                    discountedPriceView.setVisibility(View.GONE);

                    String finalCurrencyCode = currencyCode;
                    ShopifyCartPricingRepository.fetchCartPricing(
                            imageView.getContext(),
                            cartPricingIdentifier,
                            product.id,
                            null,
                            1,
                            pricing -> {
                                // By the time pricing arrives the holder may hold another product,
                                // so comparing ids drops the late result; a null result leaves the
                                // plain price showing.
                                if (pricing != null && product.equalsById(itemModel().payload())) {
                                    renderCartPricing(pricing, finalCurrencyCode);
                                }
                            }
                    );
                } else {
                    renderCartPricing(cachedPricing, currencyCode);
                }
                return;
            }

            Float price = Float.parseFloat(model.payload().price.getAmount());
            Float discountedPrice = ShopifyDiscountSnapshotRepository
                    .cachedDiscountedPrice(price, product.id);
            // Without a snapshot the discounted price above reflects the cache as it is now. Once
            // a snapshot arrives, the whole bind is rerun for the same product so the comparison
            // can use it.
            if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
                ShopifyDiscountSnapshotRepository.fetchSnapshot(snapshot -> {
                    if (snapshot != null && product.equalsById(itemModel().payload())) {
                        bindModel(itemModel(), position);
                    }
                });
            }
            // For example, an amount of 20.0 with a discounted price of 15.0 strikes 20.0 through
            // and shows 15.0; if the discounted price equals the amount, the discount view is
            // hidden.
            if (discountedPrice < Float.parseFloat(model.payload().price.getAmount())) {
                TextViewExtensionsKt.strikeThrough(priceView, true);
                discountedPriceView.setVisibility(View.VISIBLE);
                discountedPriceView.setText(
                        NumberUtils.formatPriceWithCurrencyCode(
                                discountedPrice,
                                imageView.getContext(),
                                currencyCode
                        )
                );
            } else {
                TextViewExtensionsKt.strikeThrough(priceView, false);
                discountedPriceView.setVisibility(View.GONE);
            }
        }

        @Nullable
        private String cartPricingIdentifier(Product product) {
            if (ShopifyCartPricingRepository.supportsCartPricing(product.title)) {
                return product.title;
            }

            if (ShopifyCartPricingRepository.supportsCartPricing(product.id)) {
                return product.id;
            }

            return null;
        }

        /**
         * Shows the cart subtotal as the main price and compares it with the discounted price
         * derived from the same pricing.
         */
        private void renderCartPricing(ShopifyCartPricing pricing, String currencyCode) {
            priceView.setText(
                    NumberUtils.formatPriceWithCurrencyCode(
                            pricing.getSubtotalAmount(),
                            imageView.getContext(),
                            currencyCode
                    )
            );

            Float discountedPrice = ShopifyCartPricingRepository.discountedPrice(
                    imageView.getContext(),
                    pricing
            );

            // Draws again once a missing snapshot arrives, if the row still holds the same
            // product.
            if (ShopifyDiscountSnapshotRepository.cachedSnapshot() == null) {
                // Captured now, so the callback compares the product bound when the fetch started
                // with the one bound when it finishes.
                Product boundProduct = itemModel().payload();
                ShopifyDiscountSnapshotRepository.fetchSnapshot(snapshot -> {
                    if (snapshot != null && boundProduct.equalsById(itemModel().payload())) {
                        renderCartPricing(pricing, currencyCode);
                    }
                });
            }

            // For example, a subtotal of 40.0 with a discounted price of 32.0 strikes the subtotal
            // and shows 32.0; a discounted price of 40.0 or more hides the discount view.
            if (discountedPrice < pricing.getSubtotalAmount()) {
                TextViewExtensionsKt.strikeThrough(priceView, true);
                discountedPriceView.setVisibility(View.VISIBLE);
                discountedPriceView.setText(
                        NumberUtils.formatPriceWithCurrencyCode(
                                discountedPrice,
                                imageView.getContext(),
                                currencyCode
                        )
                );
            } else {
                TextViewExtensionsKt.strikeThrough(priceView, false);
                discountedPriceView.setVisibility(View.GONE);
            }
        }
    }
}
