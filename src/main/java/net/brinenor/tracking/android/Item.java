/*
 * Describes one product for the tracking calls. An Item is assembled through Builder, whose
 * setters silently drop out-of-range values and keep a sentinel instead; TrackerImpl later asks
 * isValidFor whether the fields a given event needs were actually set. The sentinels are
 * Integer.MIN_VALUE for counts and Double.MIN_VALUE for prices, and toString prints 0 in their
 * place. toEncodedString turns every field into a query string under short keys and Base64-encodes
 * it for sending.
 */
package net.brinenor.tracking.android;

import android.text.TextUtils;
import android.util.Base64;

public class Item {

    /**
     * Currency codes the builder will store; the match in isSupportedCurrency ignores case, so
     * "jpy" is accepted and kept exactly as passed.
     */
    private static final String[] supportedCurrencies = new String[]{"JPY"};
    private String category1;
    private String category2;
    private String category3;
    private String name;
    private String webSiteUrl;
    private String appUrlScheme;
    private String code;
    private String sku;
    private String explanation;
    /**
     * stock and quantity hold Integer.MIN_VALUE when never set or when the builder rejected the
     * value.
     */
    private int stock;
    private int quantity;
    /**
     * Prices hold Double.MIN_VALUE when unset or rejected; that constant is the smallest positive
     * double, not a negative number, and the checks below compare against exactly that value.
     */
    private double costPrice;
    private double unitPrice;
    private double amountPrice;
    private String currency;
    private String largeImageUrl;
    private String smallImageUrl;

    private Item(Builder builder) {
        category1 = builder.category1;
        category2 = builder.category2;
        category3 = builder.category3;
        name = builder.name;
        webSiteUrl = builder.webSiteUrl;
        appUrlScheme = builder.appUrlScheme;
        code = builder.code;
        sku = builder.sku;
        explanation = builder.explanation;
        currency = builder.currency;
        largeImageUrl = builder.largeImageUrl;
        smallImageUrl = builder.smallImageUrl;
        stock = builder.stock;
        quantity = builder.quantity;
        amountPrice = builder.amountPrice;
        costPrice = builder.costPrice;
        unitPrice = builder.unitPrice;
    }

    /**
     * Accepts only the supported currencies, ignoring case.
     */
    protected static boolean isSupportedCurrency(String currency) {
        // Null or empty input counts as unsupported, so Builder.currency leaves the field null and
        // the item then fails isValidFor.
        if (TextUtils.isEmpty(currency)) return false;
        for (int i = 0; i < supportedCurrencies.length; i++) {
            if (currency.equalsIgnoreCase(supportedCurrencies[i])) return true;
        }
        return false;
    }

    /**
     * Builds the same key/value string as toQueryString, converts it with String.getBytes in the
     * platform default charset, and Base64-encodes it with NO_WRAP so the result has no line
     * breaks.
     */
    final String toEncodedString() {
        return Base64.encodeToString(new QueryBuilder().append("_ec1", category1)
                .append("_ec2", category2)
                .append("_ec3", category3)
                .append("_en", name)
                .append("_ew", webSiteUrl)
                .append("_eu", appUrlScheme)
                .append("_ei", code)
                .append("_es", sku)
                .append("_ee", explanation)
                .append("_est", stock)
                .append("_eq", quantity)
                .append("_ea", amountPrice)
                .append("_ecp", costPrice)
                .append("_eup", unitPrice)
                .append("_ecy", currency)
                .append("_ei1", largeImageUrl)
                .append("_ei2", smallImageUrl)
                .build()
                .getBytes(), Base64.NO_WRAP);
    }

    /**
     * Applies the checks every event needs (sku and currency present, unitPrice set), then the
     * ones for the kind of event: PRICE also needs quantity and amountPrice, while any other
     * value, STOCK included, needs stock. Example: sku "A1", currency "JPY", unitPrice 100,
     * quantity 2, amountPrice 200 passes PRICE but fails STOCK because stock was never set.
     */
    final boolean isValidFor(int what) {
        boolean valid = true;
        valid &= !TextUtils.isEmpty(sku);
        valid &= !TextUtils.isEmpty(currency);
        valid &= Double.MIN_VALUE != unitPrice;

        if (ItemType.PRICE == what) {
            valid &= Integer.MIN_VALUE != quantity;
            valid &= Double.MIN_VALUE != amountPrice;
        } else {
            valid &= Integer.MIN_VALUE != stock;
        }

        return valid;
    }

    /**
     * Same base checks as the first half of isValidFor: sku, currency and unitPrice.
     */
    private boolean hasRequiredFields() {
        boolean valid = true;
        valid &= !TextUtils.isEmpty(sku);
        valid &= !TextUtils.isEmpty(currency);
        valid &= Double.MIN_VALUE != unitPrice;
        return valid;
    }

    /**
     * Same type-dependent checks as the second half of isValidFor; any value other than PRICE
     * takes the stock branch.
     */
    private boolean hasRequiredValue(int forWhat) {
        boolean valid = true;

        if (ItemType.PRICE == forWhat) {
            valid &= Integer.MIN_VALUE != quantity;
            valid &= Double.MIN_VALUE != amountPrice;
        } else {
            valid &= Integer.MIN_VALUE != stock;
        }
        return valid;
    }

    private String toQueryString() {
        return new QueryBuilder().append("_ec1", category1)
                .append("_ec2", category2)
                .append("_ec3", category3)
                .append("_en", name)
                .append("_ew", webSiteUrl)
                .append("_eu", appUrlScheme)
                .append("_ei", code)
                .append("_es", sku)
                .append("_ee", explanation)
                .append("_est", stock)
                .append("_eq", quantity)
                .append("_ea", amountPrice)
                .append("_ecp", costPrice)
                .append("_eup", unitPrice)
                .append("_ecy", currency)
                .append("_ei1", largeImageUrl)
                .append("_ei2", smallImageUrl)
                .build();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("category1: ").append(category1).append(", ");
        builder.append("category2: ").append(category2).append(", ");
        builder.append("category3: ").append(category3).append(", ");
        builder.append("name: ").append(name).append(", ");
        builder.append("webSiteUrl: ").append(webSiteUrl).append(", ");
        builder.append("appUrlScheme: ").append(appUrlScheme).append(", ");
        builder.append("code: ").append(code).append(", ");
        builder.append("sku: ").append(sku).append(", ");
        builder.append("explanation: ").append(explanation).append(", ");
        // Sentinel counts and prices print as 0, so an unset field and a real 0 look the same
        // here; a stock of 0 is a legal value because the builder accepts val >= 0.
        builder.append("stock: ").append(Integer.MIN_VALUE != stock ? stock : 0).append(", ");
        builder.append("quantity: ").append(Integer.MIN_VALUE != quantity ? quantity : 0).append(", ");
        builder.append("amountPrice: ").append(Double.MIN_VALUE != amountPrice ? amountPrice : 0).append(", ");
        builder.append("costPrice: ").append(Double.MIN_VALUE != costPrice ? costPrice : 0).append(", ");
        builder.append("unitPrice: ").append(Double.MIN_VALUE != unitPrice ? unitPrice : 0).append(", ");
        builder.append("currency: ").append(currency).append(", ");
        builder.append("largeImageUrl: ").append(largeImageUrl).append(", ");
        builder.append("smallImageUrl: ").append(smallImageUrl).append(", ");
        builder.append("}");
        return builder.toString();
    }

    // 検証の種別 (PRICE: 数量・金額, STOCK: 在庫)
    static final class ItemType {
        /**
         * These are plain int constants rather than an enum, so isValidFor accepts any int; only
         * PRICE is tested explicitly and everything else is treated like STOCK.
         */
        public static final int PRICE = 1;
        public static final int STOCK = 2;
        private static final int[] VALUES = {PRICE, STOCK};

        private ItemType() {
        }

        /**
         * Returns a clone so callers cannot modify the shared VALUES array.
         */
        private static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Every setter returns the builder for chaining. A rejected value is ignored without any error
     * or log, leaving the previous value (the sentinel or null by default). Such problems only
     * surface later, when isValidFor fails and TrackerImpl logs a warning.
     */
    public static class Builder {
        private String category1;
        private String category2;
        private String category3;
        private String name;
        private String webSiteUrl;
        private String appUrlScheme;
        private String code;
        private String sku;
        private String explanation;
        private int stock = Integer.MIN_VALUE;
        private int quantity = Integer.MIN_VALUE;
        private double costPrice = Double.MIN_VALUE;
        private double unitPrice = Double.MIN_VALUE;
        private double amountPrice = Double.MIN_VALUE;
        private String currency;
        private String largeImageUrl;
        private String smallImageUrl;

        public Builder category1(String val) {
            category1 = val;
            return this;
        }

        public Builder category2(String val) {
            category2 = val;
            return this;
        }

        public Builder category3(String val) {
            category3 = val;
            return this;
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder webSiteUrl(String val) {
            webSiteUrl = val;
            return this;
        }

        public Builder appUrlScheme(String val) {
            appUrlScheme = val;
            return this;
        }

        public Builder code(String val) {
            code = val;
            return this;
        }

        public Builder sku(String val) {
            sku = val;
            return this;
        }

        public Builder explanation(String val) {
            explanation = val;
            return this;
        }

        public Builder currency(String val) {
            // An unsupported or empty code leaves currency unchanged, which is null unless an
            // earlier call set it.
            if (isSupportedCurrency(val)) currency = val;
            return this;
        }

        public Builder largeImageUrl(String val) {
            largeImageUrl = val;
            return this;
        }

        public Builder smallImageUrl(String val) {
            smallImageUrl = val;
            return this;
        }

        public Builder stock(int val) {
            // Zero is an accepted stock; negatives are dropped.
            if (val >= 0) stock = val;
            return this;
        }

        public Builder quantity(int val) {
            // Quantity must be at least 1; 0 or a negative keeps the sentinel, so a PRICE check on
            // this item fails.
            if (val > 0) quantity = val;
            return this;
        }

        public Builder amountPrice(double val) {
            // Prices pass through ResponseParser.isValidPrice; a rejected value leaves the
            // previous one in place.
            if (ResponseParser.isValidPrice(val)) amountPrice = val;
            return this;
        }

        public Builder unitPrice(double val) {
            if (ResponseParser.isValidPrice(val)) unitPrice = val;
            return this;
        }

        public Builder costPrice(double val) {
            if (ResponseParser.isValidPrice(val)) costPrice = val;
            return this;
        }

        /**
         * Copies the builder's current values, so the builder can be changed or reused afterwards
         * without affecting this Item.
         */
        public Item build() {
            return new Item(this);
        }
    }
}
