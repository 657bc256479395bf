// Stand-in for Firebase Authentication (firebase-auth), a sign-in service that can't be had here:
// it checks an email and password against the accounts in stubs/cuentas.json, in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;
    final List<FirebaseUser> cuentas;
    private final Set<AuthStateListener> listeners = new LinkedHashSet<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
        cuentas = new Gson().fromJson(new InputStreamReader(FirebaseAuth.class.getResourceAsStream("/cuentas.json"),
                StandardCharsets.UTF_8), new TypeToken<List<FirebaseUser>>() {}.getType());
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> resultado = new TaskCompletionSource<>();
        for (FirebaseUser cuenta : cuentas) {
            if (cuenta.email.equals(email) && Objects.equals(cuenta.password, password)) {
                currentUser = cuenta;
                avisar();
                resultado.setResult(new AuthResult() {});
                return resultado.getTask();
            }
        }
        // A wrong email or password fails here with IllegalArgumentException, not with a
        // FirebaseAuthException as in Firebase.
        resultado.setException(new IllegalArgumentException("The email or the password is wrong: " + email));
        return resultado.getTask();
    }

    public void signOut() {
        currentUser = null;
        avisar();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        // Adding a listener does not call it here, unlike Firebase, which calls it right after
        // registration.
        listeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void avisar() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) listener.onAuthStateChanged(this);
    }
}
