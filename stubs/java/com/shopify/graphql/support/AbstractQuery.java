// Stand-in for com.shopify.graphql.support.AbstractQuery of Shopify's GraphQL support library (not
// served by a registry): the base of the query builders, which write GraphQL query text.
package com.shopify.graphql.support;

public abstract class AbstractQuery<Q extends AbstractQuery<Q>> {

    protected final StringBuilder builder;
    private boolean firstArgument;

    protected AbstractQuery(StringBuilder builder) {
        this.builder = builder;
    }

    /**
     * Appends a field name, separated from the previous field by a space.
     */
    @SuppressWarnings("unchecked")
    public Q field(String name) {
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '{') {
            builder.append(' ');
        }
        builder.append(name);
        return (Q) this;
    }

    /**
     * Opens the argument list of the field just written; arguments follow through argument().
     */
    public void openArguments() {
        builder.append('(');
        firstArgument = true;
    }

    public void argument(String name, Object value) {
        if (value == null) {
            return;
        }
        if (!firstArgument) {
            builder.append(", ");
        }
        firstArgument = false;
        builder.append(name).append(": ");
        if (value instanceof String) {
            appendQuotedString(builder, (String) value);
        } else if (value instanceof ID) {
            appendQuotedString(builder, value.toString());
        } else {
            builder.append(value);
        }
    }

    /**
     * Closes the argument list; an empty one is removed.
     */
    public void closeArguments() {
        if (builder.charAt(builder.length() - 1) == '(') {
            builder.setLength(builder.length() - 1);
        } else {
            builder.append(')');
        }
    }

    public static void appendQuotedString(StringBuilder out, String value) {
        out.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
