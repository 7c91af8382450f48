/*
 * Gson factory that hands VariantOption to a custom adapter and wraps every other type in an
 * adapter that first reads the JSON into a tree and then converts it with the delegate. Writing
 * always goes straight to the delegate.
 */
package app.json.variant;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.gartetra.consumeraswatson.model.Product;

import java.io.IOException;

public class VariantOptionAdapterFactory implements TypeAdapterFactory {
     @Override
     public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
          // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would pick
          // without it, and no recursion occurs.
          final TypeAdapter delegateAdapter = gson.getDelegateAdapter(this, type);
          final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

          // The check compares the exact class, so subclasses of VariantOption take the wrapping
          // branch.
          if ( type.getRawType() == Product.VariantOption.class) {
               return (TypeAdapter<T>) new VariantOptionTypeAdapter(gson, delegateAdapter,
                       elementAdapter);
          }else{

               return new TypeAdapter<T>() {
                    @Override
                    public T read(JsonReader in) throws IOException {
                         final JsonElement jsonElement = elementAdapter.read(in);
                         final T resu = (T) delegateAdapter.fromJsonTree(jsonElement);
                         return resu;
                    }

                    @Override
                    public void write(JsonWriter out, T value) throws IOException {
                         delegateAdapter.write(out,value);
                         return;
                    }
               };

          }
     }
}
