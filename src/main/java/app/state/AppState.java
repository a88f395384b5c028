package app.state;

// The app's run state.
public final class AppState {

    public static int status;
}
