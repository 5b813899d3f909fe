package id.welratro.recorder;

public final class R {
    private R() {}
}
