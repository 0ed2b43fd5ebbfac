package app.pridevex.vpncore.fvXv2ray.activities;

/** Where the main screen sends the user to sign in again: the start, which opens the main screen anew. */
public class LoginActivity extends SplashActivity {
}
