/*
 * Holds the address of the web page that lists all product reviews.
 */
package com.fendebex.home.ui.details

const val ALL_PRODUCT_REVIEWS_PAGE_URL = "https://www.vendor.example/pages/all-reviews"
