// Stand-in for the Firebase Realtime Database (firebase-database), a server that can't be reached
// here: an in-memory JSON tree, loaded from stubs/basedatos.json, whose listeners hear each change
// on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final JsonObject raiz;
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();

    private FirebaseDatabase() {
        raiz = JsonParser.parseReader(new InputStreamReader(FirebaseDatabase.class.getResourceAsStream("/basedatos.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static synchronized FirebaseDatabase getInstance() {
        // No FirebaseApp is needed here, whereas Firebase's getInstance throws when the default
        // app is not initialized.
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized void escuchar(String path, ValueEventListener listener) {
        listeners.add(new SimpleEntry<>(path, listener));
        entregar(path, listener);
    }

    synchronized void dejarDeEscuchar(ValueEventListener listener) {
        listeners.removeIf(escucha -> escucha.getValue() == listener);
    }

    synchronized void escribir(String path, Object value) {
        String[] partes = path.split("/");
        JsonObject nodo = raiz;
        for (int i = 0; i < partes.length - 1; i++) {
            if (!(nodo.get(partes[i]) instanceof JsonObject)) nodo.add(partes[i], new JsonObject());
            nodo = nodo.getAsJsonObject(partes[i]);
        }
        if (value == null) nodo.remove(partes[partes.length - 1]);
        else nodo.add(partes[partes.length - 1], new Gson().toJsonTree(value));
        for (Map.Entry<String, ValueEventListener> escucha : listeners) {
            String oido = escucha.getKey() + "/";
            if (oido.startsWith(path + "/") || (path + "/").startsWith(oido)) entregar(escucha.getKey(), escucha.getValue());
        }
    }

    private void entregar(String path, ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(leer(path))));
    }

    private synchronized JsonElement leer(String path) {
        JsonElement nodo = raiz;
        for (String parte : path.split("/")) nodo = nodo instanceof JsonObject ? ((JsonObject) nodo).get(parte) : null;
        return nodo == null ? null : nodo.deepCopy();
    }
}
