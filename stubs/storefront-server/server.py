#!/usr/bin/env python3
"""Stand-in for the Shopify Storefront API that the app's shop code calls.

Answers GraphQL POSTs to /api/graphql.json (any path ending in /graphql or /graphql.json), sent as
application/graphql (the query text) or application/json ({"query", "variables"}), from the products
in catalogue.json:
  query   shop, collections(first, after), node(id)  (Collection, Product, ProductVariant, Checkout)
          with @inContext(country: XX) choosing the market's currency and prices
  mutation cartCreate(input)  a cart with lines, costs, automatic discounts and a checkoutUrl
  GET  /checkouts/<token>     the checkout page of a cart; POST to it places the order
  GET  /images/<name>.png     a plain placeholder picture in the catalogue's colour for <name>
Only the GraphQL the app sends is understood: operations with variables and directives, fields with
aliases and arguments, inline fragments. No GraphQL library is used.
Usage: python3 server.py [port]   (port defaults to $STOREFRONT_PORT, else 8765; listens on 127.0.0.1)
"""
import base64
import datetime
import html
import json
import os
import re
import secrets
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
MAX_PAGE = 250


class GraphQLError(Exception):
    pass


# ----------------------------------------------------------------------------- parsing

TOKEN = re.compile(r'''
    (?P<skip>[\s,\ufeff]+|\#[^\n]*)
  | (?P<spread>\.\.\.)
  | (?P<punct>[{}()\[\]:!$@=])
  | (?P<number>-?\d+(?:\.\d+)?(?:[eE][+-]?\d+)?)
  | (?P<string>"(?:[^"\\\n]|\\.)*")
  | (?P<name>[_A-Za-z][_0-9A-Za-z]*)
''', re.VERBOSE)


def tokenize(text):
    tokens, pos = [], 0
    while pos < len(text):
        match = TOKEN.match(text, pos)
        if not match:
            raise GraphQLError("Syntax error at character %d" % pos)
        pos = match.end()
        kind = match.lastgroup
        if kind != "skip":
            tokens.append((kind, match.group()))
    tokens.append(("end", ""))
    return tokens


class Parser:
    """Recursive descent over the executable part of GraphQL the app sends."""

    def __init__(self, text):
        self.tokens = tokenize(text)
        self.pos = 0

    def peek(self, value=None):
        kind, text = self.tokens[self.pos]
        return text if value is None else (kind != "string" and text == value)

    def take(self, value=None):
        kind, text = self.tokens[self.pos]
        if value is not None and (kind == "string" or text != value):
            raise GraphQLError("Expected '%s' but found '%s'" % (value, text or "end of query"))
        if kind == "end":
            raise GraphQLError("Unexpected end of query")
        self.pos += 1
        return kind, text

    def name(self):
        kind, text = self.take()
        if kind != "name":
            raise GraphQLError("Expected a name but found '%s'" % text)
        return text

    def document(self):
        operations = []
        while self.tokens[self.pos][0] != "end":
            if self.peek("fragment"):
                raise GraphQLError("Fragment definitions are not supported")
            operations.append(self.operation())
        if not operations:
            raise GraphQLError("No operation in the query")
        return operations

    def operation(self):
        op = {"type": "query", "name": None, "directives": [], "variables": {}}
        if not self.peek("{"):
            op["type"] = self.name()
            if op["type"] not in ("query", "mutation"):
                raise GraphQLError("Unsupported operation type '%s'" % op["type"])
            if self.tokens[self.pos][0] == "name":
                op["name"] = self.name()
            if self.peek("("):
                self.take("(")
                while not self.peek(")"):
                    self.take("$")
                    variable = self.name()
                    self.take(":")
                    self.type_ref()
                    default = None
                    if self.peek("="):
                        self.take("=")
                        default = self.value()
                    op["variables"][variable] = default
                self.take(")")
            op["directives"] = self.directives()
        op["selections"] = self.selection_set()
        return op

    def type_ref(self):
        if self.peek("["):
            self.take("[")
            self.type_ref()
            self.take("]")
        else:
            self.name()
        if self.peek("!"):
            self.take("!")

    def directives(self):
        directives = []
        while self.peek("@"):
            self.take("@")
            directives.append((self.name(), self.arguments()))
        return directives

    def arguments(self):
        args = {}
        if self.peek("("):
            self.take("(")
            while not self.peek(")"):
                key = self.name()
                self.take(":")
                args[key] = self.value()
            self.take(")")
        return args

    def value(self):
        kind, text = self.take()
        if kind == "punct" and text == "$":
            return ("var", self.name())
        if kind == "number":
            return float(text) if any(c in text for c in ".eE") else int(text)
        if kind == "string":
            return json.loads(text)
        if kind == "name":
            if text in ("true", "false", "null"):
                return {"true": True, "false": False, "null": None}[text]
            return ("enum", text)
        if text == "[":
            items = []
            while not self.peek("]"):
                items.append(self.value())
            self.take("]")
            return ("list", items)
        if text == "{":
            fields = {}
            while not self.peek("}"):
                key = self.name()
                self.take(":")
                fields[key] = self.value()
            self.take("}")
            return ("object", fields)
        raise GraphQLError("Unexpected '%s' in a value" % text)

    def selection_set(self):
        self.take("{")
        selections = []
        while not self.peek("}"):
            if self.peek("..."):
                self.take("...")
                type_condition = None
                if self.peek("on"):
                    self.take("on")
                    type_condition = self.name()
                elif self.tokens[self.pos][0] == "name":
                    raise GraphQLError("Named fragment spreads are not supported")
                self.directives()
                selections.append({"fragment": type_condition, "selections": self.selection_set()})
                continue
            alias = name = self.name()
            if self.peek(":"):
                self.take(":")
                name = self.name()
            field = {"alias": alias, "name": name, "args": self.arguments()}
            self.directives()
            field["selections"] = self.selection_set() if self.peek("{") else None
            selections.append(field)
        self.take("}")
        return selections


def evaluate(value, variables):
    """Turns a parsed argument value into plain Python, reading $variables."""
    if isinstance(value, tuple):
        kind, content = value
        if kind == "var":
            return variables.get(content)
        if kind == "enum":
            return content
        if kind == "list":
            return [evaluate(item, variables) for item in content]
        if kind == "object":
            return {key: evaluate(item, variables) for key, item in content.items()}
    return value


# ----------------------------------------------------------------------------- the shop

class Obj:
    """An object of a GraphQL type, resolved field by field through RESOLVERS[type]."""

    def __init__(self, type_name, data):
        self.type = type_name
        self.data = data


class Shop:
    def __init__(self, catalogue):
        self.catalogue = catalogue
        self.products = {p["id"]: p for p in catalogue["products"]}
        self.collections = {c["id"]: c for c in catalogue["collections"]}
        self.variants = {}
        for product in catalogue["products"]:
            for variant in product["variants"]:
                self.variants[variant["id"]] = (product, variant)
        self.carts = {}
        self.orders = 0
        self.lock = threading.Lock()
        snapshot = self.metafield("app", "discount_snapshot")
        self.product_discounts = (snapshot or {}).get("productPercentagesById", {})

    def metafield(self, namespace, key):
        for field in self.catalogue["shop"].get("metafields", []):
            if field["namespace"] == namespace and field["key"] == key:
                return field["value"]
        return None

    def market(self, country):
        countries = self.catalogue["markets"]["countries"]
        return countries.get(country) or countries[self.catalogue["markets"]["default"]]

    def price(self, amount, country):
        market = self.market(country)
        return {"amount": round(amount * market["rate"], 2), "currencyCode": market["currency"]}

    def node(self, gid):
        """The object a global id names, or None. Base64-encoded ids are read too."""
        if gid and not gid.startswith("gid://"):
            try:
                gid = base64.b64decode(gid + "=" * (-len(gid) % 4)).decode("utf-8")
            except (ValueError, UnicodeDecodeError):
                return None
        match = re.match(r"^gid://shopify/(\w+)/([^/?]+)", gid or "")
        if not match:
            return None
        kind, key = match.groups()
        if kind == "Product" and key in self.products:
            return Obj("Product", self.products[key])
        if kind == "Collection" and ("gid://shopify/Collection/" + key) in self.collections:
            return Obj("Collection", self.collections["gid://shopify/Collection/" + key])
        if kind == "ProductVariant" and key in self.variants:
            return Obj("ProductVariant", self.variants[key])
        if kind == "Checkout" and key in self.carts:
            return Obj("Checkout", self.carts[key])
        return None

    def create_cart(self, cart_input, base_url):
        lines, errors = [], []
        for index, line in enumerate(cart_input.get("lines") or []):
            merchandise_id = line.get("merchandiseId") or ""
            found = self.variants.get(merchandise_id.rsplit("/", 1)[-1]) \
                if merchandise_id.startswith("gid://shopify/ProductVariant/") else None
            quantity = line.get("quantity", 1)
            if found is None:
                errors.append({"field": ["input", "lines", str(index), "merchandiseId"],
                               "message": "The merchandise with id %s does not exist." % merchandise_id})
            elif not isinstance(quantity, int) or quantity < 1:
                errors.append({"field": ["input", "lines", str(index), "quantity"],
                               "message": "The quantity must be at least 1."})
            else:
                lines.append({"id": "gid://shopify/CartLine/%d" % (index + 1), "product": found[0],
                              "variant": found[1], "quantity": quantity})
        if errors:
            return {"cart": None, "userErrors": errors}
        buyer = cart_input.get("buyerIdentity") or {}
        country = buyer.get("countryCode") or self.catalogue["markets"]["default"]
        token = secrets.token_hex(12)
        cart = {"token": token, "lines": lines, "country": country, "email": buyer.get("email"),
                "discountCodes": cart_input.get("discountCodes") or [],
                "createdAt": now(), "checkoutUrl": "%s/checkouts/%s" % (base_url, token), "order": None}
        with self.lock:
            self.carts[token] = cart
        return {"cart": cart, "userErrors": []}

    def line_cost(self, line, country):
        unit = self.price(line["variant"]["price"], country)
        subtotal = round(unit["amount"] * line["quantity"], 2)
        percentage = self.product_discounts.get(line["product"]["id"], 0)
        discount = round(subtotal * percentage / 100.0, 2)
        return {"currency": unit["currencyCode"], "subtotal": subtotal, "discount": discount}

    def place_order(self, token):
        with self.lock:
            cart = self.carts.get(token)
            if cart is None:
                return None
            if cart["order"] is None:
                self.orders += 1
                cart["order"] = {"number": 1000 + self.orders, "processedAt": now()}
            return cart


def now():
    return datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def money(amount, currency):
    return Obj("MoneyV2", {"amount": "%.2f" % amount, "currencyCode": currency})


def cursor_of(key):
    return base64.b64encode(("cursor:%s" % key).encode()).decode()


def connection(items, args, key_of, node_type):
    """A Relay connection over items, honouring first and after."""
    first = args.get("first")
    if first is None:
        raise GraphQLError("You must provide one of first or last")
    if first < 0 or first > MAX_PAGE:
        raise GraphQLError("first must be between 0 and %d" % MAX_PAGE)
    start = 0
    after = args.get("after")
    if after:
        keys = [cursor_of(key_of(item)) for item in items]
        if after not in keys:
            raise GraphQLError("Invalid cursor for current pagination sort.")
        start = keys.index(after) + 1
    page = items[start:start + first]
    return Obj("Connection", {
        "nodes": [Obj(node_type, item) for item in page],
        "edges": [Obj("Edge", {"cursor": cursor_of(key_of(item)), "node": Obj(node_type, item)}) for item in page],
        "pageInfo": Obj("PageInfo", {"hasNextPage": start + first < len(items), "hasPreviousPage": start > 0}),
    })


def image(name):
    return Obj("Image", {"name": name})


def product_variant_fields():
    def variant_price(data, args, ctx):
        product, variant = data
        price = ctx["shop"].price(variant["price"], ctx["country"])
        return money(price["amount"], price["currencyCode"])

    return {
        "id": lambda d, a, c: "gid://shopify/ProductVariant/" + d[1]["id"],
        "title": lambda d, a, c: d[1]["title"],
        "availableForSale": lambda d, a, c: True,
        "price": variant_price,
        "image": lambda d, a, c: image(d[1]["image"]) if d[1].get("image") else None,
        "selectedOptions": lambda d, a, c: [Obj("SelectedOption", {"name": n, "value": v})
                                            for n, v in zip(d[0]["options"], d[1]["options"])],
        "product": lambda d, a, c: Obj("Product", d[0]),
    }


RESOLVERS = {
    "QueryRoot": {
        "shop": lambda d, a, c: Obj("Shop", c["shop"].catalogue["shop"]),
        "collections": lambda d, a, c: connection(c["shop"].catalogue["collections"], a,
                                                  lambda col: col["id"], "Collection"),
        "node": lambda d, a, c: c["shop"].node(a.get("id")),
    },
    "Mutation": {
        "cartCreate": lambda d, a, c: Obj("CartCreatePayload",
                                          c["shop"].create_cart(a.get("input") or {}, c["base_url"])),
    },
    "Shop": {
        "name": lambda d, a, c: d["name"],
        "paymentSettings": lambda d, a, c: Obj("PaymentSettings", d),
        "metafield": lambda d, a, c: (lambda value: None if value is None else Obj("Metafield", {
            "namespace": a.get("namespace"), "key": a.get("key"), "value": json.dumps(value)}))(
            c["shop"].metafield(a.get("namespace"), a.get("key"))),
    },
    "PaymentSettings": {
        "countryCode": lambda d, a, c: d["countryCode"],
        "currencyCode": lambda d, a, c: c["shop"].market(c["country"])["currency"],
        "acceptedCardBrands": lambda d, a, c: d["acceptedCardBrands"],
    },
    "Metafield": {
        "namespace": lambda d, a, c: d["namespace"],
        "key": lambda d, a, c: d["key"],
        "value": lambda d, a, c: d["value"],
    },
    "Connection": {
        "edges": lambda d, a, c: d["edges"],
        "nodes": lambda d, a, c: d["nodes"],
        "pageInfo": lambda d, a, c: d["pageInfo"],
    },
    "Edge": {
        "cursor": lambda d, a, c: d["cursor"],
        "node": lambda d, a, c: d["node"],
    },
    "PageInfo": {
        "hasNextPage": lambda d, a, c: d["hasNextPage"],
        "hasPreviousPage": lambda d, a, c: d["hasPreviousPage"],
    },
    "Collection": {
        "id": lambda d, a, c: d["id"],
        "title": lambda d, a, c: d["title"],
        "description": lambda d, a, c: d["description"],
        "image": lambda d, a, c: image(d["image"]) if d.get("image") else None,
        "products": lambda d, a, c: connection([c["shop"].products[p] for p in d["products"]], a,
                                               lambda p: p["id"], "Product"),
    },
    "Product": {
        "id": lambda d, a, c: "gid://shopify/Product/" + d["id"],
        "title": lambda d, a, c: d["title"],
        "description": lambda d, a, c: d["description"],
        "productType": lambda d, a, c: d["productType"],
        "tags": lambda d, a, c: d["tags"],
        "images": lambda d, a, c: connection([{"name": n} for n in d["images"]], a,
                                             lambda i: i["name"], "Image"),
        "variants": lambda d, a, c: connection([(d, v) for v in d["variants"]], a,
                                               lambda pv: pv[1]["id"], "ProductVariant"),
    },
    "Image": {
        "src": lambda d, a, c: "%s/images/%s.png" % (c["base_url"], d["name"]),
        "url": lambda d, a, c: "%s/images/%s.png" % (c["base_url"], d["name"]),
    },
    "ProductVariant": product_variant_fields(),
    "SelectedOption": {
        "name": lambda d, a, c: d["name"],
        "value": lambda d, a, c: d["value"],
    },
    "MoneyV2": {
        "amount": lambda d, a, c: d["amount"],
        "currencyCode": lambda d, a, c: d["currencyCode"],
    },
    "CartCreatePayload": {
        "cart": lambda d, a, c: Obj("Cart", d["cart"]) if d["cart"] else None,
        "userErrors": lambda d, a, c: [Obj("CartUserError", e) for e in d["userErrors"]],
    },
    "CartUserError": {
        "field": lambda d, a, c: d["field"],
        "message": lambda d, a, c: d["message"],
    },
    "Cart": {
        "id": lambda d, a, c: "gid://shopify/Cart/" + d["token"],
        "checkoutUrl": lambda d, a, c: d["checkoutUrl"],
        "createdAt": lambda d, a, c: d["createdAt"],
        "buyerIdentity": lambda d, a, c: Obj("CartBuyerIdentity", d),
        "discountCodes": lambda d, a, c: [Obj("CartDiscountCode", {"code": code}) for code in d["discountCodes"]],
        "lines": lambda d, a, c: connection([dict(line, cart=d) for line in d["lines"]], a,
                                            lambda line: line["id"], "CartLine"),
        "cost": lambda d, a, c: Obj("CartCost", d),
    },
    "CartBuyerIdentity": {
        "email": lambda d, a, c: d["email"],
        "countryCode": lambda d, a, c: d["country"],
    },
    "CartDiscountCode": {
        # The shop has no discount codes, so no code applies.
        "code": lambda d, a, c: d["code"],
        "applicable": lambda d, a, c: False,
    },
    "CartCost": {
        "subtotalAmount": lambda d, a, c: cart_total(c, d, False),
        "totalAmount": lambda d, a, c: cart_total(c, d, True),
    },
    "CartLine": {
        "id": lambda d, a, c: d["id"],
        "quantity": lambda d, a, c: d["quantity"],
        "merchandise": lambda d, a, c: Obj("ProductVariant", (d["product"], d["variant"])),
        "cost": lambda d, a, c: Obj("CartLineCost", d),
        "discountAllocations": lambda d, a, c: (lambda cost: [
            Obj("CartAutomaticDiscountAllocation", money(cost["discount"], cost["currency"]))
        ] if cost["discount"] > 0 else [])(c["shop"].line_cost(d, d["cart"]["country"])),
    },
    "CartLineCost": {
        "subtotalAmount": lambda d, a, c: (lambda cost: money(cost["subtotal"], cost["currency"]))(
            c["shop"].line_cost(d, d["cart"]["country"])),
        "totalAmount": lambda d, a, c: (lambda cost: money(cost["subtotal"] - cost["discount"], cost["currency"]))(
            c["shop"].line_cost(d, d["cart"]["country"])),
    },
    "CartAutomaticDiscountAllocation": {
        "discountedAmount": lambda d, a, c: d,
        "title": lambda d, a, c: "Automatic discount",
    },
    "Checkout": {
        "id": lambda d, a, c: "gid://shopify/Checkout/" + d["token"],
        "createdAt": lambda d, a, c: d["createdAt"],
        "ready": lambda d, a, c: True,
        "webUrl": lambda d, a, c: d["checkoutUrl"],
        "order": lambda d, a, c: Obj("Order", d) if d["order"] else None,
    },
    "Order": {
        "id": lambda d, a, c: "gid://shopify/Order/%d" % d["order"]["number"],
        "orderNumber": lambda d, a, c: d["order"]["number"],
        "name": lambda d, a, c: "#%d" % d["order"]["number"],
        "processedAt": lambda d, a, c: d["order"]["processedAt"],
    },
}


def cart_total(ctx, cart, after_discounts):
    currency, total = ctx["shop"].market(cart["country"])["currency"], 0.0
    for line in cart["lines"]:
        cost = ctx["shop"].line_cost(dict(line, cart=cart), cart["country"])
        total += cost["subtotal"] - (cost["discount"] if after_discounts else 0)
    return money(total, currency)


def execute_selections(obj, selections, ctx):
    result = {}
    fields = RESOLVERS[obj.type]
    for selection in selections:
        if "fragment" in selection:
            if selection["fragment"] in (None, obj.type):
                result.update(execute_selections(obj, selection["selections"], ctx))
            continue
        name = selection["name"]
        if name == "__typename":
            result[selection["alias"]] = obj.type
            continue
        if name not in fields:
            raise GraphQLError("Field '%s' doesn't exist on type '%s'" % (name, obj.type))
        args = {key: evaluate(value, ctx["variables"]) for key, value in selection["args"].items()}
        value = fields[name](obj.data, args, ctx)
        result[selection["alias"]] = complete(value, selection, ctx)
    return result


def complete(value, selection, ctx):
    if isinstance(value, list):
        return [complete(item, selection, ctx) for item in value]
    if isinstance(value, Obj):
        if not selection["selections"]:
            raise GraphQLError("Field '%s' must have selections" % selection["name"])
        return execute_selections(value, selection["selections"], ctx)
    if selection["selections"]:
        if value is None:
            return None
        raise GraphQLError("Selections can't be made on scalar field '%s'" % selection["name"])
    return value


def run(shop, query, variables, operation_name, base_url):
    try:
        operations = Parser(query).document()
        if operation_name:
            operations = [op for op in operations if op["name"] == operation_name] or operations[:0]
            if not operations:
                raise GraphQLError("No operation named '%s'" % operation_name)
        operation = operations[0]
        given = dict(variables or {})
        for name, default in operation["variables"].items():
            if name not in given:
                given[name] = evaluate(default, {})
        ctx = {"shop": shop, "variables": given, "base_url": base_url,
               "country": shop.catalogue["markets"]["default"]}
        for directive, args in operation["directives"]:
            if directive == "inContext" and "country" in args:
                ctx["country"] = evaluate(args["country"], given)
        root = Obj("Mutation" if operation["type"] == "mutation" else "QueryRoot", None)
        return {"data": execute_selections(root, operation["selections"], ctx)}
    except GraphQLError as e:
        return {"errors": [{"message": str(e)}]}


# ----------------------------------------------------------------------------- HTTP

def png(color_hex, size=64):
    """A square PNG of one solid colour."""
    rgb = bytes.fromhex(color_hex)
    raw = b"".join(b"\x00" + rgb * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    header = struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


class StorefrontHandler(BaseHTTPRequestHandler):
    shop = None

    def base_url(self):
        return "http://%s" % (self.headers.get("Host") or "%s:%d" % self.server.server_address[:2])

    def do_POST(self):
        path = unquote(urlsplit(self.path).path)
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8") if length else ""
        if path.endswith("/graphql") or path.endswith("/graphql.json"):
            content_type = (self.headers.get("Content-Type") or "").split(";")[0].strip()
            if content_type == "application/graphql":
                request = {"query": body}
            else:
                try:
                    request = json.loads(body or "{}")
                except ValueError:
                    self.send_json(400, {"errors": [{"message": "The request body is not JSON"}]})
                    return
            if not isinstance(request, dict) or not isinstance(request.get("query"), str):
                self.send_json(400, {"errors": [{"message": "No query in the request"}]})
                return
            self.send_json(200, run(self.shop, request["query"], request.get("variables"),
                                    request.get("operationName"), self.base_url()))
        elif path.startswith("/checkouts/"):
            cart = self.shop.place_order(path[len("/checkouts/"):])
            self.send_checkout(cart)
        else:
            self.send_json(404, {"errors": [{"message": "Unknown path " + path}]})

    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        if path.startswith("/checkouts/"):
            self.send_checkout(self.shop.carts.get(path[len("/checkouts/"):]))
        elif path.startswith("/images/") and path.endswith(".png"):
            color = self.shop.catalogue["images"].get(path[len("/images/"):-len(".png")])
            if color is None:
                self.send_json(404, {"errors": [{"message": "Unknown image " + path}]})
            else:
                self.send_bytes(200, "image/png", png(color))
        else:
            self.send_json(404, {"errors": [{"message": "Unknown path " + path}]})

    def send_checkout(self, cart):
        if cart is None:
            self.send_bytes(404, "text/html; charset=utf-8", b"<html><body><p>Unknown checkout</p></body></html>")
            return
        rows, currency = [], self.shop.market(cart["country"])["currency"]
        total = 0.0
        for line in cart["lines"]:
            cost = self.shop.line_cost(dict(line, cart=cart), cart["country"])
            total += cost["subtotal"] - cost["discount"]
            rows.append("<li>%d x %s (%s): %.2f %s</li>" % (
                line["quantity"], html.escape(line["product"]["title"]), html.escape(line["variant"]["title"]),
                cost["subtotal"] - cost["discount"], currency))
        if cart["order"]:
            action = "<p>Order #%d placed. You can return to the app.</p>" % cart["order"]["number"]
        else:
            action = '<form method="post"><button type="submit">Place order</button></form>'
        page = "<html><body><h1>Checkout</h1><ul>%s</ul><p>Total: %.2f %s</p>%s</body></html>" % (
            "".join(rows), total, currency, action)
        self.send_bytes(200, "text/html; charset=utf-8", page.encode("utf-8"))

    def send_json(self, status, payload):
        self.send_bytes(status, "application/json", json.dumps(payload).encode("utf-8"))

    def send_bytes(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("storefront: %s\n" % (fmt % args))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else int(os.environ.get("STOREFRONT_PORT", "8765"))
    with open(os.path.join(HERE, "catalogue.json"), encoding="utf-8") as f:
        StorefrontHandler.shop = Shop(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", port), StorefrontHandler)
    print("Storefront stand-in on http://127.0.0.1:%d/" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
