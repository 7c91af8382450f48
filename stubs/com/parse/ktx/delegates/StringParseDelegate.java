// Stand-in for Parse's ktx delegates (not served by any registry): reads and writes a ParseObject's string field under the key the name mapper gives for the property.
package com.parse.ktx.delegates;

import com.parse.ParseObject;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public final class StringParseDelegate {
    private final Function1<? super String, String> nameMapper;

    @SuppressWarnings("unchecked")
    public StringParseDelegate(Function1 nameMapper) {
        this.nameMapper = nameMapper;
    }

    private String key(KProperty<?> property) {
        return nameMapper.invoke(property.getName());
    }

    public String getValue(ParseObject parseObject, KProperty<?> property) {
        return parseObject.getString(key(property));
    }

    public void setValue(ParseObject parseObject, KProperty<?> property, String value) {
        if (value == null) {
            parseObject.remove(key(property));
        } else {
            parseObject.put(key(property), value);
        }
    }
}
