package id.welratro.alarm;

public final class R {
    private R() {}
}
