// Stand-in for Google Sign-In's GoogleSignInOptions: what a sign-in asks for (ID token and server
// auth code for a client id, scopes).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleSignInOptions implements Serializable {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(null, null, Collections.singletonList(new Scope("profile")));

    private final String idTokenClientId;
    private final String serverAuthCodeClientId;
    private final List<Scope> scopes;

    private GoogleSignInOptions(String idTokenClientId, String serverAuthCodeClientId, List<Scope> scopes) {
        this.idTokenClientId = idTokenClientId;
        this.serverAuthCodeClientId = serverAuthCodeClientId;
        this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
    }

    String getIdTokenClientId() {
        return idTokenClientId;
    }

    String getServerAuthCodeClientId() {
        return serverAuthCodeClientId;
    }

    List<Scope> getScopes() {
        return scopes;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverAuthCodeClientId;
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            serverAuthCodeClientId = options.serverAuthCodeClientId;
            scopes.addAll(options.scopes);
        }

        public Builder requestIdToken(String serverClientId) {
            // Any client id is accepted here. Google's builder rejects a client id that differs
            // from one already requested for the ID token or the server auth code.
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            serverAuthCodeClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            // Duplicates are kept in this stub, whereas Google's builder holds its scopes in a
            // set, so a repeated scope appears only once.
            scopes.add(scope);
            Collections.addAll(scopes, more);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverAuthCodeClientId, scopes);
        }
    }
}
