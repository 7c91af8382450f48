/*
 * Reads VariantOption in two passes: the delegate fills the object from the JSON tree, then the
 * qualifiers field is normalised from either of two JSON shapes into a list of lists. Writing uses
 * only the delegate.
 */
package app.json.variant;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.gartetra.consumeraswatson.model.Product;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VariantOptionTypeAdapter extends TypeAdapter<Product.VariantOption> {
    private TypeAdapter<JsonElement> elementAdapter;
    /**
     * The adapter Gson would use for VariantOption without the factory; it is raw-typed, so its
     * results are cast.
     */
    private TypeAdapter delegateAdapter;
    private Gson gson;

    VariantOptionTypeAdapter(Gson gson,TypeAdapter delegateAdapter,
                             TypeAdapter<JsonElement> elementAdapter){
        this.gson=gson;
        this.delegateAdapter=delegateAdapter;
        this.elementAdapter=elementAdapter;
    }

    @Override
    public Product.VariantOption read(JsonReader in) throws IOException {
        final JsonElement jsonElement = elementAdapter.read(in);
        // The input must be a JSON object; getAsJsonObject throws IllegalStateException for
        // anything else.
        final JsonObject jsonObject = jsonElement.getAsJsonObject();
        Product.VariantOption resu=null;
        try {
            resu = (Product.VariantOption) delegateAdapter.fromJsonTree(jsonElement);
        }catch(Exception e){
            e.printStackTrace();
        }

        if(resu!=null) {
            // Qualifiers arrive either as a list of lists or as a key/value object
            JsonElement query = jsonObject.get("igcVariantOptionQualifiers");
            // If the field is absent, null or a primitive, neither branch runs and whatever the
            // delegate set is kept.
            if((query!=null) && query.isJsonArray()){
                Type groupListType = new TypeToken<List<List<String>>>() {}.getType();
                List<List<String>> list=gson.fromJson(query, groupListType);
                resu.setVariantOptionsQualifiers(list);
            }else {
                if ((query!=null) && query.isJsonObject()) {
                    Type groupListType = new TypeToken<Map<String, String>>() {}.getType();
                    Map<String, String> list = gson.fromJson(query, groupListType);
                    // Example: {"a":"1","b":"2"} becomes [["a","1"],["b","2"]], in the order the
                    // parsed map yields its keys.
                    List<List<String>> listLists = new ArrayList<List<String>>();
                    for(String key:list.keySet()){
                        List<String> listString = new LinkedList<String>();
                        listString.add(key);
                        listString.add(list.get(key));
                        listLists.add(listString);
                    }
                    resu.setVariantOptionsQualifiers(listLists);
                }
            }
        }
        return resu;
    }

    @Override
    public void write(JsonWriter out, Product.VariantOption value) throws IOException {
        // Qualifiers are written in the form the delegate produces; they are not converted back to
        // the object shape.
        delegateAdapter.write(out,value);
        return;
    }
}
