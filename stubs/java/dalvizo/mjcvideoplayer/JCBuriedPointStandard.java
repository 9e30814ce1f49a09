package dalvizo.mjcvideoplayer;

/**
 * Stand-in for the maker's video player library (dalvizo.mjcvideoplayer, not served): the player's
 * event callbacks. The stand-in player calls onClickStartIcon when playback starts from the start
 * button, onClickResume when it resumes, and onClickStartError when it cannot start. It calls none
 * of the others (c, e to q), so nothing here shows what they stand for.
 */
public interface JCBuriedPointStandard {
    void onClickStartIcon(String url, Object... objects);

    void onClickStartError(String url, Object... objects);

    void c(String url, Object... objects);

    void onClickResume(String url, Object... objects);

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
