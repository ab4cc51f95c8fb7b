/*
 * Fetches shop settings from the Storefront GraphQL API as an RxJava Single run on the io
 * scheduler. The caller's ShopQueryDefinition chooses the fields, and an InContextDirective sets
 * the country.
 */
package com.shopify.sample.domain.repository;

import android.content.Context;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.sample.RxUtil;
import com.shopify.sample.ShopifyApplication;
import com.shopify.sample.util.Util;
import com.fendebex.commons.util.CountryCode;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Domain layer repository that provides API for accessing Shop related data.
 */
public final class ShopRepository {

    private final GraphClient graphClient;

    public ShopRepository(GraphClient graphClient) {
        this.graphClient = Util.checkNotNull(graphClient, "graphClient == null");
    }

    public Single<Storefront.Shop> shopSettings(Storefront.ShopQueryDefinition query, Context context) {
        Util.checkNotNull(query, "query == null");

        Storefront.CountryCode inCountry;

        Storefront.InContextDirective inContextDirective = new Storefront.InContextDirective();
        try {
            // Uses getCountryCode, not the getShopifyCountryCode that ProductRepository uses; an
            // unrecognised value falls back to getSafeCountryCode.
            inCountry = Storefront.CountryCode.valueOf(CountryCode.INSTANCE.getCountryCode(context));
            inContextDirective.country = inCountry;
        } catch(IllegalArgumentException e) {
            inContextDirective.country = ShopifyApplication.getSafeCountryCode(context);
        }


        List<Storefront.Directive> directives = new ArrayList<Storefront.Directive>();
        directives.add(inContextDirective);

        // The bound method reference builds the call once, when shopSettings runs, and
        // fromCallable clones it on each subscription, so every subscriber executes its own copy
        // of the same prepared query.
        return Single.fromCallable(graphClient
                .queryGraph(Storefront.query(directives, rootQuery -> rootQuery
                    .shop(query))
                )::clone
                )
                .flatMap(call -> RxUtil.rxGraphQueryCall(call))
                .map(Storefront.QueryRoot::getShop)
                .subscribeOn(Schedulers.io());
    }
}
