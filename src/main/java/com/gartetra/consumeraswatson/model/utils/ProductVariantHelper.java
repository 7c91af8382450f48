/*
 * Turns a product's variant options into a LinkedHashMap keyed by option code, in option order.
 * The values depend on the variant type: size text for size variants, and for color variants
 * either VariantColor objects or swatch images. When the product has no variant type, the type is
 * inferred from the qualifiers of the first option. A null product, null or empty options, or a
 * type that is still unrecognized all yield an empty map.
 */
package com.gartetra.consumeraswatson.model.utils;

import android.text.TextUtils;

import com.gartetra.consumeraswatson.model.Image;
import com.gartetra.consumeraswatson.model.Product;
import com.gartetra.consumeraswatson.model.VariantColor;

import java8.util.function.Consumer;
import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.StreamSupport;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ProductVariantHelper {
    private static final String TAG = "ProductVariantHelper";

    public static LinkedHashMap<String, Object> getVariants(Product product) {
        final String SIZE_VARIANT = "SizeVariant";
        final String COLOR_VARIANT = "ColorVariant";

        final LinkedHashMap<String, Object> variantHashMap = new LinkedHashMap<>();

        if (product != null && product.getVariantOptions() != null && product.getVariantOptions().size() > 0) {
            // Held in an AtomicReference so the lambda below can replace it, since lambdas can
            // only capture effectively final locals.
            AtomicReference<String> variantType = new AtomicReference<>(product.getVariantType());

            if (variantType.get() == null) {
                // Derive the variant type from the qualifiers of the first option
                StreamSupport.stream(((Product.VariantOption) product.getVariantOptions().get(0)).getVariantOptionsQualifiers())
                        .forEach((Consumer<List>) qualifier -> {
                            // Each qualifier is a list with its name at index 0 and its value at
                            // index 1, and qualifiers with an empty value are ignored. The last
                            // matching qualifier wins, e.g. [colorDescription, Red] followed by
                            // [variantSize, M] sets SizeVariant.
                            if (!TextUtils.isEmpty((CharSequence) qualifier.get(1))) {
                                String var = "ColorVariant";
                                switch ((String) qualifier.get(0)){
                                    case "smallSwatch":
                                    case "colorDescription":
                                        var = "ColorVariant";
                                        break;
                                    case "variantSize":
                                        var = "SizeVariant";
                                        break;
                                    default:
                                        // Unrelated qualifier names leave the type unchanged; if
                                        // none match, it stays null and no branch below runs.
                                        return;
                                }

                                variantType.set(var);
                            }
                        });

            }


            // The constant is the receiver of equals, so a null type matches neither branch
            // instead of throwing.
            if (SIZE_VARIANT.equals(variantType.get())) {
                StreamSupport.stream(product.getVariantOptions())
                        .forEach((Consumer<Product.VariantOption>) variantOption -> {
                            // Takes the value of the first "variantSize" qualifier; an option
                            // without one gets an empty value.
                            Object variantValue = StreamSupport.stream(variantOption.getVariantOptionsQualifiers())
                                    .filter((Predicate<List>) list -> "variantSize".equals(list.get(0)))
                                    .map((Function<List, String>) list -> (String) list.get(1)).findFirst().orElse("");

                            // On a duplicate code, the LinkedHashMap keeps the first entry's
                            // position but the last option's value.
                            variantHashMap.put(variantOption.getCode(), variantValue);
                        });

            } else if (COLOR_VARIANT.equals(variantType.get())) {
                // Only the first option's small swatch decides which color form is built for every
                // option.
                Image smallSwatch = ((Product.VariantOption) product.getVariantOptions().get(0)).getSmallSwatch();

                if (smallSwatch == null) {
                    // Every option here must carry both colorHexCode and colorDescription
                    // qualifiers, because findFirst().get() throws when either one is absent.
                    StreamSupport.stream(product.getVariantOptions())
                            .forEach((Consumer<Product.VariantOption>) variantOption -> {
                                String colorHexCode = (String) ((List) StreamSupport.stream(variantOption.getVariantOptionsQualifiers())
                                        .filter((Predicate<List>) list -> "colorHexCode".equals(list.get(0))).findFirst().get()).get(1);
                                String colorDescription = (String) ((List) StreamSupport.stream(variantOption.getVariantOptionsQualifiers())
                                        .filter((Predicate<List>) list -> "colorDescription".equals(list.get(0))).findFirst().get()).get(1);

                                // Bundles the hex code, the description and the option's stock
                                // into one value per option.
                                variantHashMap.put(variantOption.getCode(), new VariantColor(colorHexCode, colorDescription, variantOption.getStock()));
                            });
                } else {
                    StreamSupport.stream(product.getVariantOptions())
                            .forEach((Consumer<Product.VariantOption>) variantOption -> {
                                // An option without its own swatch gets a new Image whose URL
                                // holds the colorHexCode qualifier value, so that qualifier is
                                // required in that case.
                                Image sSwatch = variantOption.getSmallSwatch();
                                if (sSwatch == null) {
                                    sSwatch = new Image();
                                    sSwatch.setUrl((String) ((List) StreamSupport.stream(variantOption.getVariantOptionsQualifiers())
                                            .filter((Predicate<List>) list -> "colorHexCode".equals(list.get(0))).findFirst().get()).get(1));
                                }

                                // Alt text is set to the option's color description for every
                                // entry, including swatches that came with the option.
                                sSwatch.setAltText(variantOption.getColorDescription());

                                variantHashMap.put(variantOption.getCode(), sSwatch);
                            });
                }
            }
        }
        return variantHashMap;
    }
}
