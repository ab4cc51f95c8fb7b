// Stand-in for com.shopify.buy3.Storefront of Shopify's Mobile Buy SDK (not served by a registry): the
// Storefront query builders, which write the GraphQL query text, and the answer models, read from the
// JSON answer. Only the types, fields and arguments the app's shop code uses are here. A Node type's
// builder asks for its id by itself, and a node() selection for __typename, as the app relies on both.
package com.shopify.buy3;

import com.shopify.graphql.support.AbstractQuery;
import com.shopify.graphql.support.ID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public final class Storefront {

    private Storefront() {}

    // ---------------------------------------------------------------- operation

    public interface Directive {
        /** The directive as written after the operation keyword, e.g. "@inContext(country: US)". */
        String toGraphQl();
    }

    /** Prices and availability in the context of a buyer's country. */
    public static class InContextDirective implements Directive {
        public CountryCode country;

        @Override
        public String toGraphQl() {
            return country == null ? "" : "@inContext(country: " + country.name() + ")";
        }
    }

    public static QueryRootQuery query(QueryRootQueryDefinition queryDef) {
        return query(Collections.<Directive>emptyList(), queryDef);
    }

    public static QueryRootQuery query(List<Directive> directives, QueryRootQueryDefinition queryDef) {
        StringBuilder builder = new StringBuilder("query");
        for (Directive directive : directives) {
            String text = directive.toGraphQl();
            if (!text.isEmpty()) {
                builder.append(' ').append(text);
            }
        }
        builder.append(" {");
        QueryRootQuery query = new QueryRootQuery(builder);
        queryDef.define(query);
        builder.append('}');
        return query;
    }

    // ---------------------------------------------------------------- arguments

    /** first/after of a paginated connection field. */
    public static final class PageArguments {
        private final AbstractQuery<?> query;

        PageArguments(AbstractQuery<?> query) {
            this.query = query;
        }

        public PageArguments first(Integer value) {
            query.argument("first", value);
            return this;
        }

        /** A null cursor asks for the first page. */
        public PageArguments after(String value) {
            query.argument("after", value);
            return this;
        }
    }

    public interface PageArgumentsDefinition {
        void define(PageArguments args);
    }

    private static void page(AbstractQuery<?> query, String name, PageArgumentsDefinition argsDef) {
        query.field(name);
        query.openArguments();
        argsDef.define(new PageArguments(query));
        query.closeArguments();
    }

    // ---------------------------------------------------------------- query builders

    /**
     * Opens a sub-selection, lets the definition fill it and closes it. The sub-query is made inside
     * the braces, as a Node type's query writes its id when made.
     */
    private static <S> void select(StringBuilder builder, Supplier<S> subQuery, Definition<S> queryDef) {
        builder.append(" {");
        queryDef.define(subQuery.get());
        builder.append('}');
    }

    private interface Definition<S> {
        void define(S query);
    }

    public interface QueryRootQueryDefinition {
        void define(QueryRootQuery query);
    }

    public static final class QueryRootQuery extends AbstractQuery<QueryRootQuery> {
        QueryRootQuery(StringBuilder builder) {
            super(builder);
        }

        public QueryRootQuery node(ID id, NodeQueryDefinition queryDef) {
            field("node");
            openArguments();
            argument("id", id);
            closeArguments();
            select(builder, () -> new NodeQuery(builder), queryDef::define);
            return this;
        }

        public QueryRootQuery collections(PageArgumentsDefinition argsDef, CollectionConnectionQueryDefinition queryDef) {
            page(this, "collections", argsDef);
            select(builder, () -> new CollectionConnectionQuery(builder), queryDef::define);
            return this;
        }

        public QueryRootQuery shop(ShopQueryDefinition queryDef) {
            field("shop");
            select(builder, () -> new ShopQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface NodeQueryDefinition {
        void define(NodeQuery query);
    }

    public static final class NodeQuery extends AbstractQuery<NodeQuery> {
        NodeQuery(StringBuilder builder) {
            super(builder);
            field("__typename");
            field("id");
        }

        private NodeQuery on(String type, Runnable fill) {
            field("... on " + type);
            builder.append(" {");
            fill.run();
            builder.append('}');
            return this;
        }

        public NodeQuery onCollection(CollectionQueryDefinition queryDef) {
            return on("Collection", () -> queryDef.define(new CollectionQuery(builder)));
        }

        public NodeQuery onProduct(ProductQueryDefinition queryDef) {
            return on("Product", () -> queryDef.define(new ProductQuery(builder)));
        }

        public NodeQuery onCheckout(CheckoutQueryDefinition queryDef) {
            return on("Checkout", () -> queryDef.define(new CheckoutQuery(builder)));
        }
    }

    public interface CollectionConnectionQueryDefinition {
        void define(CollectionConnectionQuery query);
    }

    public static final class CollectionConnectionQuery extends AbstractQuery<CollectionConnectionQuery> {
        CollectionConnectionQuery(StringBuilder builder) {
            super(builder);
        }

        public CollectionConnectionQuery edges(CollectionEdgeQueryDefinition queryDef) {
            field("edges");
            select(builder, () -> new CollectionEdgeQuery(builder), queryDef::define);
            return this;
        }

        public CollectionConnectionQuery pageInfo(PageInfoQueryDefinition queryDef) {
            field("pageInfo");
            select(builder, () -> new PageInfoQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface CollectionEdgeQueryDefinition {
        void define(CollectionEdgeQuery query);
    }

    public static final class CollectionEdgeQuery extends AbstractQuery<CollectionEdgeQuery> {
        CollectionEdgeQuery(StringBuilder builder) {
            super(builder);
        }

        public CollectionEdgeQuery cursor() {
            return field("cursor");
        }

        public CollectionEdgeQuery node(CollectionQueryDefinition queryDef) {
            field("node");
            select(builder, () -> new CollectionQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface CollectionQueryDefinition {
        void define(CollectionQuery query);
    }

    public static final class CollectionQuery extends AbstractQuery<CollectionQuery> {
        CollectionQuery(StringBuilder builder) {
            super(builder);
            field("id");
        }

        public CollectionQuery title() {
            return field("title");
        }

        public CollectionQuery description() {
            return field("description");
        }

        public CollectionQuery image(ImageQueryDefinition queryDef) {
            field("image");
            select(builder, () -> new ImageQuery(builder), queryDef::define);
            return this;
        }

        public CollectionQuery products(PageArgumentsDefinition argsDef, ProductConnectionQueryDefinition queryDef) {
            page(this, "products", argsDef);
            select(builder, () -> new ProductConnectionQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface PageInfoQueryDefinition {
        void define(PageInfoQuery query);
    }

    public static final class PageInfoQuery extends AbstractQuery<PageInfoQuery> {
        PageInfoQuery(StringBuilder builder) {
            super(builder);
        }

        public PageInfoQuery hasNextPage() {
            return field("hasNextPage");
        }
    }

    public interface ProductConnectionQueryDefinition {
        void define(ProductConnectionQuery query);
    }

    public static final class ProductConnectionQuery extends AbstractQuery<ProductConnectionQuery> {
        ProductConnectionQuery(StringBuilder builder) {
            super(builder);
        }

        public ProductConnectionQuery edges(ProductEdgeQueryDefinition queryDef) {
            field("edges");
            select(builder, () -> new ProductEdgeQuery(builder), queryDef::define);
            return this;
        }

        public ProductConnectionQuery pageInfo(PageInfoQueryDefinition queryDef) {
            field("pageInfo");
            select(builder, () -> new PageInfoQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface ProductEdgeQueryDefinition {
        void define(ProductEdgeQuery query);
    }

    public static final class ProductEdgeQuery extends AbstractQuery<ProductEdgeQuery> {
        ProductEdgeQuery(StringBuilder builder) {
            super(builder);
        }

        public ProductEdgeQuery cursor() {
            return field("cursor");
        }

        public ProductEdgeQuery node(ProductQueryDefinition queryDef) {
            field("node");
            select(builder, () -> new ProductQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface ProductQueryDefinition {
        void define(ProductQuery query);
    }

    public static final class ProductQuery extends AbstractQuery<ProductQuery> {
        ProductQuery(StringBuilder builder) {
            super(builder);
            field("id");
        }

        public ProductQuery title() {
            return field("title");
        }

        public ProductQuery description() {
            return field("description");
        }

        public ProductQuery productType() {
            return field("productType");
        }

        public ProductQuery tags() {
            return field("tags");
        }

        public ProductQuery images(PageArgumentsDefinition argsDef, ImageConnectionQueryDefinition queryDef) {
            page(this, "images", argsDef);
            select(builder, () -> new ImageConnectionQuery(builder), queryDef::define);
            return this;
        }

        public ProductQuery variants(PageArgumentsDefinition argsDef, ProductVariantConnectionQueryDefinition queryDef) {
            page(this, "variants", argsDef);
            select(builder, () -> new ProductVariantConnectionQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface ImageConnectionQueryDefinition {
        void define(ImageConnectionQuery query);
    }

    public static final class ImageConnectionQuery extends AbstractQuery<ImageConnectionQuery> {
        ImageConnectionQuery(StringBuilder builder) {
            super(builder);
        }

        public ImageConnectionQuery edges(ImageEdgeQueryDefinition queryDef) {
            field("edges");
            select(builder, () -> new ImageEdgeQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface ImageEdgeQueryDefinition {
        void define(ImageEdgeQuery query);
    }

    public static final class ImageEdgeQuery extends AbstractQuery<ImageEdgeQuery> {
        ImageEdgeQuery(StringBuilder builder) {
            super(builder);
        }

        public ImageEdgeQuery node(ImageQueryDefinition queryDef) {
            field("node");
            select(builder, () -> new ImageQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface ImageQueryDefinition {
        void define(ImageQuery query);
    }

    public static final class ImageQuery extends AbstractQuery<ImageQuery> {
        ImageQuery(StringBuilder builder) {
            super(builder);
        }

        public ImageQuery src() {
            return field("src");
        }
    }

    public interface ProductVariantConnectionQueryDefinition {
        void define(ProductVariantConnectionQuery query);
    }

    public static final class ProductVariantConnectionQuery extends AbstractQuery<ProductVariantConnectionQuery> {
        ProductVariantConnectionQuery(StringBuilder builder) {
            super(builder);
        }

        public ProductVariantConnectionQuery edges(ProductVariantEdgeQueryDefinition queryDef) {
            field("edges");
            select(builder, () -> new ProductVariantEdgeQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface ProductVariantEdgeQueryDefinition {
        void define(ProductVariantEdgeQuery query);
    }

    public static final class ProductVariantEdgeQuery extends AbstractQuery<ProductVariantEdgeQuery> {
        ProductVariantEdgeQuery(StringBuilder builder) {
            super(builder);
        }

        public ProductVariantEdgeQuery node(ProductVariantQueryDefinition queryDef) {
            field("node");
            select(builder, () -> new ProductVariantQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface ProductVariantQueryDefinition {
        void define(ProductVariantQuery query);
    }

    public static final class ProductVariantQuery extends AbstractQuery<ProductVariantQuery> {
        ProductVariantQuery(StringBuilder builder) {
            super(builder);
            field("id");
        }

        public ProductVariantQuery title() {
            return field("title");
        }

        public ProductVariantQuery price(MoneyV2QueryDefinition queryDef) {
            field("price");
            select(builder, () -> new MoneyV2Query(builder), queryDef::define);
            return this;
        }

        public ProductVariantQuery image(ImageQueryDefinition queryDef) {
            field("image");
            select(builder, () -> new ImageQuery(builder), queryDef::define);
            return this;
        }

        public ProductVariantQuery selectedOptions(SelectedOptionQueryDefinition queryDef) {
            field("selectedOptions");
            select(builder, () -> new SelectedOptionQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface SelectedOptionQueryDefinition {
        void define(SelectedOptionQuery query);
    }

    public static final class SelectedOptionQuery extends AbstractQuery<SelectedOptionQuery> {
        SelectedOptionQuery(StringBuilder builder) {
            super(builder);
        }

        public SelectedOptionQuery name() {
            return field("name");
        }

        public SelectedOptionQuery value() {
            return field("value");
        }
    }

    public interface MoneyV2QueryDefinition {
        void define(MoneyV2Query query);
    }

    public static final class MoneyV2Query extends AbstractQuery<MoneyV2Query> {
        MoneyV2Query(StringBuilder builder) {
            super(builder);
        }

        public MoneyV2Query amount() {
            return field("amount");
        }

        public MoneyV2Query currencyCode() {
            return field("currencyCode");
        }
    }

    public interface ShopQueryDefinition {
        void define(ShopQuery query);
    }

    public static final class ShopQuery extends AbstractQuery<ShopQuery> {
        ShopQuery(StringBuilder builder) {
            super(builder);
        }

        public ShopQuery name() {
            return field("name");
        }

        public ShopQuery paymentSettings(PaymentSettingsQueryDefinition queryDef) {
            field("paymentSettings");
            select(builder, () -> new PaymentSettingsQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface PaymentSettingsQueryDefinition {
        void define(PaymentSettingsQuery query);
    }

    public static final class PaymentSettingsQuery extends AbstractQuery<PaymentSettingsQuery> {
        PaymentSettingsQuery(StringBuilder builder) {
            super(builder);
        }

        public PaymentSettingsQuery countryCode() {
            return field("countryCode");
        }

        public PaymentSettingsQuery acceptedCardBrands() {
            return field("acceptedCardBrands");
        }
    }

    public interface CheckoutQueryDefinition {
        void define(CheckoutQuery query);
    }

    public static final class CheckoutQuery extends AbstractQuery<CheckoutQuery> {
        CheckoutQuery(StringBuilder builder) {
            super(builder);
            field("id");
        }

        public CheckoutQuery createdAt() {
            return field("createdAt");
        }

        public CheckoutQuery ready() {
            return field("ready");
        }

        public CheckoutQuery order(OrderQueryDefinition queryDef) {
            field("order");
            select(builder, () -> new OrderQuery(builder), queryDef::define);
            return this;
        }
    }

    public interface OrderQueryDefinition {
        void define(OrderQuery query);
    }

    public static final class OrderQuery extends AbstractQuery<OrderQuery> {
        OrderQuery(StringBuilder builder) {
            super(builder);
            field("id");
        }

        public OrderQuery orderNumber() {
            return field("orderNumber");
        }

        public OrderQuery name() {
            return field("name");
        }

        public OrderQuery processedAt() {
            return field("processedAt");
        }
    }

    // ---------------------------------------------------------------- answer models

    private static String string(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name, null);
    }

    private static JSONObject object(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optJSONObject(name);
    }

    private static ID id(JSONObject json) {
        String id = string(json, "id");
        return id == null ? null : new ID(id);
    }

    private interface Reader<T> {
        T read(JSONObject json) throws JSONException;
    }

    private static <T> List<T> list(JSONObject json, String name, Reader<T> reader) throws JSONException {
        JSONArray array = json.isNull(name) ? null : json.optJSONArray(name);
        if (array == null) {
            return null;
        }
        List<T> items = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            items.add(array.isNull(i) ? null : reader.read(array.getJSONObject(i)));
        }
        return items;
    }

    public interface Node {
        ID getId();
    }

    /** Reads a node by its __typename; a type the app doesn't ask for keeps just its id. */
    static Node node(JSONObject json) throws JSONException {
        switch (json.optString("__typename")) {
            case "Collection":
                return new Collection(json);
            case "Product":
                return new Product(json);
            case "Checkout":
                return new Checkout(json);
            default:
                return new UnknownNode(json);
        }
    }

    public static final class UnknownNode implements Node {
        private final ID id;

        UnknownNode(JSONObject json) {
            id = id(json);
        }

        @Override
        public ID getId() {
            return id;
        }
    }

    public static final class QueryRoot {
        private final Node node;
        private final CollectionConnection collections;
        private final Shop shop;

        public QueryRoot(JSONObject json) throws JSONException {
            JSONObject nodeJson = object(json, "node");
            node = nodeJson == null ? null : node(nodeJson);
            JSONObject collectionsJson = object(json, "collections");
            collections = collectionsJson == null ? null : new CollectionConnection(collectionsJson);
            JSONObject shopJson = object(json, "shop");
            shop = shopJson == null ? null : new Shop(shopJson);
        }

        public Node getNode() {
            return node;
        }

        public CollectionConnection getCollections() {
            return collections;
        }

        public Shop getShop() {
            return shop;
        }
    }

    public static final class CollectionConnection {
        private final List<CollectionEdge> edges;

        /**
         * Only edges is read in this stub, so the pageInfo that CollectionConnectionQuery can ask
         * for is dropped, unlike the SDK's CollectionConnection, which returns it through
         * getPageInfo().
         */
        CollectionConnection(JSONObject json) throws JSONException {
            edges = list(json, "edges", CollectionEdge::new);
        }

        public List<CollectionEdge> getEdges() {
            return edges;
        }
    }

    public static final class CollectionEdge {
        private final Collection node;

        /**
         * The cursor that CollectionEdgeQuery asks for is not read in this stub, unlike the SDK's
         * CollectionEdge, which returns it through getCursor().
         */
        CollectionEdge(JSONObject json) throws JSONException {
            JSONObject nodeJson = object(json, "node");
            node = nodeJson == null ? null : new Collection(nodeJson);
        }

        public Collection getNode() {
            return node;
        }
    }

    public static final class Collection implements Node {
        private final ID id;
        private final String title;
        private final String description;
        private final ProductConnection products;

        /**
         * The image that CollectionQuery can ask for is not read in this stub, unlike the SDK's
         * Collection, which returns it through getImage().
         */
        Collection(JSONObject json) throws JSONException {
            id = id(json);
            title = string(json, "title");
            description = string(json, "description");
            JSONObject productsJson = object(json, "products");
            products = productsJson == null ? null : new ProductConnection(productsJson);
        }

        @Override
        public ID getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public ProductConnection getProducts() {
            return products;
        }
    }

    public static final class ProductConnection {
        private final List<ProductEdge> edges;

        /**
         * Only edges is read in this stub, so a requested pageInfo is dropped, unlike the SDK's
         * ProductConnection, which returns it through getPageInfo().
         */
        ProductConnection(JSONObject json) throws JSONException {
            edges = list(json, "edges", ProductEdge::new);
        }

        public List<ProductEdge> getEdges() {
            return edges;
        }
    }

    public static final class ProductEdge {
        private final String cursor;
        private final Product node;

        ProductEdge(JSONObject json) throws JSONException {
            cursor = string(json, "cursor");
            JSONObject nodeJson = object(json, "node");
            node = nodeJson == null ? null : new Product(nodeJson);
        }

        public String getCursor() {
            return cursor;
        }

        public Product getNode() {
            return node;
        }
    }

    public static final class Product implements Node {
        private final ID id;
        private final String title;
        private final String description;
        private final List<String> tags;
        private final ImageConnection images;
        private final ProductVariantConnection variants;

        /**
         * The productType that ProductQuery asks for is not read in this stub, unlike the SDK's
         * Product, which returns it through getProductType().
         */
        Product(JSONObject json) throws JSONException {
            id = id(json);
            title = string(json, "title");
            description = string(json, "description");
            JSONArray tagsJson = json.isNull("tags") ? null : json.optJSONArray("tags");
            if (tagsJson == null) {
                tags = null;
            } else {
                tags = new ArrayList<>(tagsJson.length());
                for (int i = 0; i < tagsJson.length(); i++) {
                    tags.add(tagsJson.getString(i));
                }
            }
            JSONObject imagesJson = object(json, "images");
            images = imagesJson == null ? null : new ImageConnection(imagesJson);
            JSONObject variantsJson = object(json, "variants");
            variants = variantsJson == null ? null : new ProductVariantConnection(variantsJson);
        }

        @Override
        public ID getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public List<String> getTags() {
            return tags;
        }

        public ImageConnection getImages() {
            return images;
        }

        public ProductVariantConnection getVariants() {
            return variants;
        }
    }

    public static final class ImageConnection {
        private final List<ImageEdge> edges;

        ImageConnection(JSONObject json) throws JSONException {
            edges = list(json, "edges", ImageEdge::new);
        }

        public List<ImageEdge> getEdges() {
            return edges;
        }
    }

    public static final class ImageEdge {
        private final Image node;

        ImageEdge(JSONObject json) {
            JSONObject nodeJson = object(json, "node");
            node = nodeJson == null ? null : new Image(nodeJson);
        }

        public Image getNode() {
            return node;
        }
    }

    public static final class Image {
        private final String src;

        Image(JSONObject json) {
            src = string(json, "src");
        }

        public String getSrc() {
            return src;
        }
    }

    public static final class ProductVariantConnection {
        private final List<ProductVariantEdge> edges;

        ProductVariantConnection(JSONObject json) throws JSONException {
            edges = list(json, "edges", ProductVariantEdge::new);
        }

        public List<ProductVariantEdge> getEdges() {
            return edges;
        }
    }

    public static final class ProductVariantEdge {
        private final ProductVariant node;

        ProductVariantEdge(JSONObject json) throws JSONException {
            JSONObject nodeJson = object(json, "node");
            node = nodeJson == null ? null : new ProductVariant(nodeJson);
        }

        public ProductVariant getNode() {
            return node;
        }
    }

    public static final class ProductVariant implements Node {
        private final ID id;
        private final String title;
        private final MoneyV2 price;
        private final Image image;
        private final List<SelectedOption> selectedOptions;

        ProductVariant(JSONObject json) throws JSONException {
            id = id(json);
            title = string(json, "title");
            JSONObject priceJson = object(json, "price");
            price = priceJson == null ? null : new MoneyV2(priceJson);
            JSONObject imageJson = object(json, "image");
            image = imageJson == null ? null : new Image(imageJson);
            selectedOptions = list(json, "selectedOptions", SelectedOption::new);
        }

        @Override
        public ID getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public MoneyV2 getPrice() {
            return price;
        }

        public Image getImage() {
            return image;
        }

        public List<SelectedOption> getSelectedOptions() {
            return selectedOptions;
        }
    }

    public static final class SelectedOption {
        private final String name;
        private final String value;

        SelectedOption(JSONObject json) {
            name = string(json, "name");
            value = string(json, "value");
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public static final class MoneyV2 {
        private final String amount;
        private final CurrencyCode currencyCode;

        /** No amount and no currency. */
        public MoneyV2() {
            amount = null;
            currencyCode = null;
        }

        MoneyV2(JSONObject json) {
            amount = string(json, "amount");
            currencyCode = CurrencyCode.fromGraphQl(string(json, "currencyCode"));
        }

        /** The decimal amount as sent, e.g. "19.99". */
        public String getAmount() {
            return amount;
        }

        public CurrencyCode getCurrencyCode() {
            return currencyCode;
        }
    }

    public static final class Shop {
        /**
         * This stub's Shop reads nothing from its JSON, so the name and payment settings that
         * ShopQuery asks for are dropped, unlike the SDK's Shop, whose getters such as getName()
         * return them.
         */
        Shop(JSONObject json) {
        }
    }

    public static final class Checkout implements Node {
        private final ID id;
        private final Order order;

        /**
         * Only id and order are kept in this stub, while the SDK's Checkout also returns the
         * requested createdAt and ready through getCreatedAt() and getReady().
         */
        Checkout(JSONObject json) {
            id = id(json);
            JSONObject orderJson = object(json, "order");
            order = orderJson == null ? null : new Order(orderJson);
        }

        @Override
        public ID getId() {
            return id;
        }

        /** Null until the checkout has been completed into an order. */
        public Order getOrder() {
            return order;
        }
    }

    public static final class Order implements Node {
        private final ID id;

        /**
         * Only the id is kept in this stub, while the SDK's Order also returns the orderNumber,
         * name and processedAt that OrderQuery asks for.
         */
        Order(JSONObject json) {
            id = id(json);
        }

        @Override
        public ID getId() {
            return id;
        }
    }

    // ---------------------------------------------------------------- enums

    public enum CountryCode {
        AD, AE, AF, AG, AI, AL, AM, AO, AQ, AR, AS, AT, AU, AW, AX, AZ, BA, BB, BD, BE, BF, BG, BH,
        BI, BJ, BL, BM, BN, BO, BQ, BR, BS, BT, BV, BW, BY, BZ, CA, CC, CD, CF, CG, CH, CI, CK, CL,
        CM, CN, CO, CR, CU, CV, CW, CX, CY, CZ, DE, DJ, DK, DM, DO, DZ, EC, EE, EG, EH, ER, ES, ET,
        FI, FJ, FK, FM, FO, FR, GA, GB, GD, GE, GF, GG, GH, GI, GL, GM, GN, GP, GQ, GR, GS, GT, GU,
        GW, GY, HK, HM, HN, HR, HT, HU, ID, IE, IL, IM, IN, IO, IQ, IR, IS, IT, JE, JM, JO, JP, KE,
        KG, KH, KI, KM, KN, KP, KR, KW, KY, KZ, LA, LB, LC, LI, LK, LR, LS, LT, LU, LV, LY, MA, MC,
        MD, ME, MF, MG, MH, MK, ML, MM, MN, MO, MP, MQ, MR, MS, MT, MU, MV, MW, MX, MY, MZ, NA, NC,
        NE, NF, NG, NI, NL, NO, NP, NR, NU, NZ, OM, PA, PE, PF, PG, PH, PK, PL, PM, PN, PR, PS, PT,
        PW, PY, QA, RE, RO, RS, RU, RW, SA, SB, SC, SD, SE, SG, SH, SI, SJ, SK, SL, SM, SN, SO, SR,
        SS, ST, SV, SX, SY, SZ, TC, TD, TF, TG, TH, TJ, TK, TL, TM, TN, TO, TR, TT, TV, TW, TZ, UA,
        UG, UM, US, UY, UZ, VA, VC, VE, VG, VI, VN, VU, WF, WS, YE, YT, ZA, ZM, ZW
    }

    public enum CurrencyCode {
        ADP, AED, AFA, AFN, ALL, AMD, ANG, AOA, ARS, ATS, AUD, AWG, AYM, AZM, AZN, BAM, BBD, BDT,
        BEF, BGL, BGN, BHD, BIF, BMD, BND, BOB, BOV, BRL, BSD, BTN, BWP, BYB, BYN, BYR, BZD, CAD,
        CDF, CHE, CHF, CHW, CLF, CLP, CNY, COP, COU, CRC, CSD, CUC, CUP, CVE, CYP, CZK, DEM, DJF,
        DKK, DOP, DZD, EEK, EGP, ERN, ESP, ETB, EUR, FIM, FJD, FKP, FRF, GBP, GEL, GHC, GHS, GIP,
        GMD, GNF, GRD, GTQ, GWP, GYD, HKD, HNL, HRK, HTG, HUF, IDR, IEP, ILS, INR, IQD, IRR, ISK,
        ITL, JMD, JOD, JPY, KES, KGS, KHR, KMF, KPW, KRW, KWD, KYD, KZT, LAK, LBP, LKR, LRD, LSL,
        LTL, LUF, LVL, LYD, MAD, MDL, MGA, MGF, MKD, MMK, MNT, MOP, MRO, MRU, MTL, MUR, MVR, MWK,
        MXN, MXV, MYR, MZM, MZN, NAD, NGN, NIO, NLG, NOK, NPR, NZD, OMR, PAB, PEN, PGK, PHP, PKR,
        PLN, PTE, PYG, QAR, ROL, RON, RSD, RUB, RUR, RWF, SAR, SBD, SCR, SDD, SDG, SEK, SGD, SHP,
        SIT, SKK, SLE, SLL, SOS, SRD, SRG, SSP, STD, STN, SVC, SYP, SZL, THB, TJS, TMM, TMT, TND,
        TOP, TPE, TRL, TRY, TTD, TWD, TZS, UAH, UGX, USD, USN, USS, UYI, UYU, UZS, VEB, VED, VEF,
        VES, VND, VUV, WST, XAF, XAG, XAU, XBA, XBB, XBC, XBD, XCD, XCG, XDR, XFO, XFU, XOF, XPD,
        XPF, XPT, XSU, XTS, XUA, XXX, YER, YUM, ZAR, ZMK, ZMW, ZWD, ZWG, ZWL, ZWN, ZWR;

        /** Null for a missing or unknown code. */
        static CurrencyCode fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            // A code that this enum does not list gives null in this stub, unlike the SDK, whose
            // generated enums return an UNKNOWN_VALUE constant for such a code.
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }
}
