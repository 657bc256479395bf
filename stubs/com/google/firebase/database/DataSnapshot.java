// Stand-in for firebase-database's DataSnapshot: a copy of one node of FirebaseDatabase's tree.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : value.getAsJsonObject().entrySet()) children.add(new DataSnapshot(child.getValue()));
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        // Maps values with Gson's field rules, not with Firebase's rules for getters, setters and
        // public fields.
        return new Gson().fromJson(value, valueType);
    }
}
