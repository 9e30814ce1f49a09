package dalvizo.mjcvideoplayer;

/**
 * Stand-in for the maker's video player library (dalvizo.mjcvideoplayer, not served; its names are
 * kept as the app calls them): the player's event callbacks. The stand-in player calls a when
 * playback starts from the start button, d when it resumes, and b when it cannot start.
 */
public interface b_2 {
    void a(String url, Object... objects);

    void b(String url, Object... objects);

    void c(String url, Object... objects);

    void d(String url, Object... objects);

    void e(String url, Object... objects);

    void f(String url, Object... objects);

    void g(String url, Object... objects);

    void h(String url, Object... objects);

    void i(String url, Object... objects);

    void j(String url, Object... objects);

    void k(String url, Object... objects);

    void l(String url, Object... objects);

    void m(String url, Object... objects);

    void n(String url, Object... objects);

    void o(String url, Object... objects);

    void p(String url, Object... objects);

    void q(String url, Object... objects);
}
