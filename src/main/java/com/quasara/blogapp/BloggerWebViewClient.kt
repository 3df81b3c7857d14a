/*
 * Hides a WebView while each page loads and shows it again only after pages from BLOG_HOSTS have
 * been rewritten by injected JavaScript. Both shouldOverrideUrlLoading overloads keep http or
 * https links to a blog host inside the WebView and send every other link they handle to an
 * external app through an ACTION_VIEW intent. onPageFinished then shows off-blog pages at once. On
 * the blog it runs one of three scripts: a single redirect to the latest post when newsOscure is
 * set, an article view, or a list view for category and search pages. newsRedirected is the
 * class's only mutable state and carries over between page loads.
 */
package com.quasara.blogapp

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The blog's hosts, bare and with www., as the app opens them; hosts are compared lowercased.
 */
private val BLOG_HOSTS = setOf(
    "radio-blog.example", "www.radio-blog.example",
    "night-reviews.example", "www.night-reviews.example"
)

/**
 * Client WebView delle pagine del blog.
 *
 * FUNZIONI PRINCIPALI:
 * - nasconde temporaneamente la WebView durante il caricamento
 * - apre i link verso siti esterni con l'app collegata
 * - reindirizza la Home sull'ultimo post
 *
 */
class BloggerWebViewClient(
    private val newsOscure: Boolean,
    private val categoryPage: Boolean,
    private val searchPage: Boolean
) : WebViewClient() {

    // Becomes true just before the redirect script is injected, so a client built with newsOscure
    // attempts the latest-post redirect only on the first blog page that finishes loading. As a
    // public var, outside code can read it or clear it to allow another attempt.
    var newsRedirected = false

    // Runs for each main-frame page load, so every page, on the blog or not, starts hidden until
    // onPageFinished decides whether to show it.
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

        super.onPageStarted(view, url, favicon)

        // Con INVISIBLE la WebView non viene mostrata
        // ma mantiene il proprio spazio nel layout.
        view?.visibility = View.INVISIBLE

        // Alpha is zeroed as well as visibility, and every reveal in onPageFinished restores both
        // to VISIBLE and 1 together, so the page never shows before the rewrite script has run.
        view?.alpha = 0f
    }

    // Called on API 24 and later. It applies the same host and scheme rule as the String overload
    // below, but only this overload can tell subframe requests apart.
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest
    ): Boolean {

        val uri = request.url

        // Lowercased so the match against BLOG_HOSTS ignores case. A URI without a host, such as
        // mailto: or tel:, leaves this null, which is never in the set, so such links go to
        // apriLinkEsterno.
        val host = uri.host?.lowercase()

        // Si gestiscono solo le richieste della pagina principale;
        // le risorse interne (script, CSS, immagini)
        // proseguono normalmente.
        if (!request.isForMainFrame) {
            // false lets subframe and resource requests load unchanged, so frames from other hosts
            // stay inside the page instead of launching another app.
            return false
        }

        val siamoGiaSulLinkPrincipale =

            (
                host in BLOG_HOSTS
                ) &&

            (
                uri.scheme == "http" ||
                uri.scheme == "https"
                )

        // Hiding here covers a link tapped on a page that is already visible, because this
        // callback runs before the new load starts.
        return if (siamoGiaSulLinkPrincipale) {

            // La WebView resta nascosta finche' la pagina
            // non e' stata elaborata.
            view?.visibility = View.INVISIBLE
            view?.alpha = 0f

            // false lets the WebView carry out the navigation itself.
            false

        } else {

            // apriLinkEsterno always returns true, so the WebView never loads the outside URL
            // itself.
            apriLinkEsterno(view, uri)
        }
    }

    // Older Android versions call this String overload instead of the request-based one. It has no
    // isForMainFrame check; otherwise it repeats the same decision.
    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?
    ): Boolean {

        // A null or blank URL is simply cancelled: returning true stops the load, and no intent is
        // sent.
        if (url.isNullOrBlank()) {
            return true
        }

        // Uri.parse supplies the scheme and host that request.url gives the other overload, so
        // both overloads run the same test.
        val uri = Uri.parse(url)

        val host = uri.host?.lowercase()

        val siamoGiaSulLinkPrincipale =

            (
                host in BLOG_HOSTS
                ) &&

            (
                uri.scheme == "http" ||
                uri.scheme == "https"
                )

        return if (siamoGiaSulLinkPrincipale) {

            // La WebView resta nascosta finche' la pagina
            // non e' stata elaborata.
            view?.visibility = View.INVISIBLE
            view?.alpha = 0f

            false

        } else {

            // Off-blog links cancel the in-WebView load here too, through the true returned by
            // apriLinkEsterno.
            apriLinkEsterno(view, uri)
        }
    }

    // Hands the URI to whatever app handles ACTION_VIEW for it, using the WebView's own context.
    // With a null view, no activity starts, but the load is still blocked.
    private fun apriLinkEsterno(
        view: WebView?,
        uri: Uri
    ): Boolean {

        // Catching Exception covers ActivityNotFoundException and anything else startActivity
        // throws, so none of those escape from shouldOverrideUrlLoading.
        try {

            val intent = Intent(
                Intent.ACTION_VIEW,
                uri
            )

            view?.context?.startActivity(intent)

        } catch (_: Exception) {

            // Se non esiste una app adatta,
            // il WebView resta invariato.
        }

        // Returned whether or not an activity started, which tells both callers to cancel the
        // WebView's own navigation.
        return true
    }

    // Decides when a hidden page may be shown. Off-blog pages appear at once. On the blog, either
    // the one-time redirect runs and the view stays hidden, or a rewrite script runs and the view
    // is revealed only if that script reports success.
    override fun onPageFinished(view: WebView?, url: String?) {

        super.onPageFinished(view, url)

        // A parse failure becomes a null host, which sends the page down the off-blog path and
        // shows it unmodified.
        val host = try {

            Uri.parse(url ?: "").host?.lowercase()

        } catch (_: Exception) {

            null
        }

        // This is true for every page on the blog hosts, whatever the path. The scheme is not
        // checked here.
        val siamoSulBlog =

            host in BLOG_HOSTS

        // Fuori dal blog il contenuto
        // si mostra subito.
        if (!siamoSulBlog) {

            view?.visibility = View.VISIBLE

            view?.alpha = 1f

            // Returning here means no script is ever injected into pages outside the blog hosts.
            return
        }

        // Se News Oscure e' attiva,
        // non mostrare ancora il WebView.
        //
        // Il contenuto verra' mostrato
        // dopo il redirect all'ultimo post.
        if (newsOscure && !newsRedirected) {

            // Set before injecting, so when the script moves to the post or reloads, the following
            // onPageFinished skips this branch and runs a rewrite script instead.
            newsRedirected = true

            // The script polls for #ultimo-post-link every 100 ms, at most 50 times (about 5 s),
            // because the link may appear after load. It ignores a link to the current page or to
            // the site root, either of which would reload the same page. With no usable link by
            // then it reloads the page itself, which the next onPageFinished treats as any other
            // blog page. The empty callback leaves the view hidden, and showing it is left to the
            // next onPageFinished.
            view?.evaluateJavascript(
                /* language=JavaScript */ """
                (function() {

                    var tentativi = 0;
                    var massimo = 50;

                    function apriUltimoPost() {

                        var link =
                            document.getElementById(
                                "ultimo-post-link"
                            );

                        if (
                            link &&
                            link.href &&
                            link.href !==
                                window.location.href &&
                            link.href !==
                                window.location.origin + "/"
                        ) {

                            window.location.href =
                                link.href;

                            return;
                        }

                        tentativi++;

                        if (
                            tentativi <
                            massimo
                        ) {

                            setTimeout(
                                apriUltimoPost,
                                100
                            );

                        } else {

                            window.location.reload();
                        }
                    }

                    apriUltimoPost();

                    return true;

                })();
                """.trimIndent(),

                ValueCallback { }
            )

            // The view stays hidden after this return. It is revealed only by a later
            // onPageFinished whose rewrite script returns true.
            return
        }

        /*
         * Se l'URL corrente e' un articolo, si usa lo script
         * dell'articolo anche nelle pagine categoria/ricerca.
         */

        val urlCorrenteEArticolo = url?.contains(
            Regex(
                "/\\d{4}/\\d{2}/"
            )
        ) == true

        // Kotlin's && binds tighter than ||, so this reads: neither a category nor a search page,
        // or the URL is an article. For example, with categoryPage true and a URL containing
        // /1234/56/, the regex matches and the article script runs; with the same flag and no such
        // pattern, the list script runs. The regex scans the whole URL string, but the script's
        // isArticolo checks only the path. A match found only in the query therefore picks the
        // article script without adding the title or favorites bar.
        if (!categoryPage && !searchPage || urlCorrenteEArticolo) {

            /*
             * ==========================================
             * JAVASCRIPT PAGINE ARTICOLO
             * ==========================================
             * Mostra solo il contenuto del post; negli
             * articoli aggiunge titolo e pulsante preferiti.
             */

            view?.evaluateJavascript(
                /* language=JavaScript */ """
                (function() {

                    var contenuto =
                        document.querySelector(
                            ".post-body"
                        );


                    if (!contenuto) {

                        contenuto =
                            document.querySelector(
                                ".post-body.entry-content"
                            );
                    }


                    if (!contenuto) {

                        return false;
                    }


                    /*
                     * ==========================================
                     * CONTENUTO PAGINA
                     * ==========================================
                     */

                    var contenutoPagina =
                        contenuto.innerHTML;

                    var articoloTitolo =
                        "";

                    var titoloElement =
                        document.querySelector(
                            ".post-title, .entry-title, h1"
                        );

                    if (titoloElement) {
                        articoloTitolo =
                            titoloElement.innerText || "";
                    }

                    if (!articoloTitolo) {
                        articoloTitolo =
                            document.title || "Articolo senza titolo";
                    }

                    var articoloUrl =
                        document.querySelector(
                            'link[rel="canonical"]'
                        )?.href ||
                        window.location.href;

                    var articoloImmagine =
                        contenuto.querySelector(
                            "img"
                        )?.src || "";

                    var isArticolo =
                        /\/\d{4}\/\d{2}\//.test(
                            window.location.pathname
                        );


                    /*
                     * ==========================================
                     * BODY
                     * ==========================================
                     */

                    document.body.innerHTML =
                        contenutoPagina;

                    if (isArticolo) {

                        /*
                         * ==========================================
                         * 🎬 TITOLO DEL FILM
                         * ==========================================
                         *
                         * Mostriamo il titolo recuperato da Blogger
                         * sopra il contenuto del singolo articolo.
                         * ==========================================
                         */

                        var titoloFilm =
                            document.createElement(
                                "h1"
                            );

                        titoloFilm.innerText =
                            articoloTitolo;

                        titoloFilm.style.width =
                            "100%";

                        titoloFilm.style.boxSizing =
                            "border-box";

                        titoloFilm.style.margin =
                            "0 0 18px 0";

                        titoloFilm.style.padding =
                            "12px";

                        titoloFilm.style.textAlign =
                            "center";

                        titoloFilm.style.color =
                            "#E8E8E8";

                        titoloFilm.style.fontSize =
                            "22px";

                        titoloFilm.style.lineHeight =
                            "1.3";

                        document.body.insertBefore(
                            titoloFilm,
                            document.body.firstChild
                        );

                        var barraPreferito =
                            document.createElement(
                                "div"
                            );

                        barraPreferito.id =
                            "frequenze-oscure-preferito";

                        barraPreferito.style.width =
                            "100%";

                        barraPreferito.style.boxSizing =
                            "border-box";

                        barraPreferito.style.margin =
                            "0 0 18px 0";

                        barraPreferito.style.padding =
                            "10px";

                        barraPreferito.style.textAlign =
                            "center";

                        barraPreferito.style.background =
                            "#171717";

                        var bottonePreferito =
                            document.createElement(
                                "button"
                            );

                        bottonePreferito.style.width =
                            "100%";

                        bottonePreferito.style.padding =
                            "12px";

                        bottonePreferito.style.background =
                            "#101010";

                        bottonePreferito.style.color =
                            "#E8E8E8";

                        bottonePreferito.style.border =
                            "1px solid #333";

                        bottonePreferito.style.borderRadius =
                            "4px";

                        bottonePreferito.style.fontSize =
                            "15px";

                        bottonePreferito.style.cursor =
                            "pointer";

                        function aggiornaPreferito() {

                            var salvato =
                                window.AndroidFavorites &&
                                window.AndroidFavorites.isPreferito(
                                    articoloUrl
                                );

                            bottonePreferito.innerText =
                                salvato
                                    ? "★ GIÀ NEI PREFERITI — CLICCA PER RIMUOVERE"
                                    : "⭐ AGGIUNGI AI PREFERITI";
                        }

                        bottonePreferito.onclick =
                            function() {

                                var salvato =
                                    window.AndroidFavorites &&
                                    window.AndroidFavorites.isPreferito(
                                        articoloUrl
                                    );

                                if (salvato) {

                                    window.AndroidFavorites.rimuoviPreferito(
                                        articoloUrl
                                    );

                                } else {

                                    window.AndroidFavorites.salvaPreferito(
                                        articoloTitolo,
                                        articoloUrl,
                                        articoloImmagine
                                    );
                                }

                                aggiornaPreferito();
                            };

                        barraPreferito.appendChild(
                            bottonePreferito
                        );

                        document.body.insertBefore(
                            barraPreferito,
                            document.body.firstChild
                        );

                        aggiornaPreferito();
                    }


                    /*
                     * ==========================================
                     * BODY STYLE
                     * ==========================================
                     */

                    document.body.style.margin =
                        "0";

                    document.body.style.padding =
                        "0";

                    document.body.style.width =
                        "100%";

                    document.body.style.minWidth =
                        "0";

                    document.body.style.background =
                        "#070707";


                    /*
                     * ==========================================
                     * ELEMENTI
                     * ==========================================
                     */

                    var elementi =
                        document.body.querySelectorAll(
                            "*"
                        );


                    for (
                        var i = 0;
                        i < elementi.length;
                        i++
                    ) {

                        elementi[i].style.maxWidth =
                            "100%";

                        elementi[i].style.boxSizing =
                            "border-box";
                    }


                    /*
                     * ==========================================
                     * CONTENITORI
                     * ==========================================
                     */

                    var contenitori =
                        document.body.querySelectorAll(
                            ".post-body, .entry-content"
                        );


                    for (
                        var j = 0;
                        j < contenitori.length;
                        j++
                    ) {

                        contenitori[j].style.width =
                            "100%";

                        contenitori[j].style.margin =
                            "0";

                        contenitori[j].style.padding =
                            "0";
                    }


                    return true;

                })();
                """.trimIndent()
            ) { result ->

                if (result == "true") {

                    // The article script reads the title, canonical URL and first image before
                    // overwriting the body with the post HTML, since the overwrite discards the
                    // title element. On paths matching /dddd/dd/ it inserts the title and then the
                    // favorites bar, both at firstChild, so the bar ends up above the title. The
                    // button calls window.AndroidFavorites, keyed by the canonical URL, and
                    // relabels itself after each click. evaluateJavascript delivers the result as
                    // JSON, so boolean true arrives as the string "true". With no .post-body the
                    // script returns false, and the page stays hidden.
                    view?.visibility = View.VISIBLE

                    view?.alpha = 1f
                }
            }
        } else {

            /*
             * Pagina categoria o ricerca:
             * mostra solo il widget del blog.
             */

            view?.evaluateJavascript(

                /* language=JavaScript */ """
                (function() {

                    var blog =
                        document.querySelector(
                            "#Blog1"
                        );

                    if (!blog) {

                        blog =
                            document.querySelector(
                                ".blog-posts"
                            );
                    }

                    if (!blog) {

                        return false;
                    }


                    /*
                     * ==========================================
                     * COPIA BLOG WIDGET
                     * ==========================================
                     */

                    var copiaBlog =
                        blog.cloneNode(true);


                    /*
                     * ==========================================
                     * CONTENITORE
                     * ==========================================
                     */

                    var contenitore =
                        document.createElement(
                            "div"
                        );


                    contenitore.id =
                        "frequenze-oscure-category";


                    contenitore.style.display =
                        "block";

                    contenitore.style.width =
                        "100%";

                    contenitore.style.minHeight =
                        "100vh";

                    contenitore.style.margin =
                        "0";

                    contenitore.style.padding =
                        "0";

                    contenitore.style.boxSizing =
                        "border-box";

                    contenitore.style.background =
                        "#070707";


                    /*
                     * ==========================================
                     * INSERISCE BLOG
                     * ==========================================
                     */

                    contenitore.appendChild(
                        copiaBlog
                    );


                    /*
                     * ==========================================
                     * SOSTITUISCE BODY
                     * ==========================================
                     */

                    document.body.innerHTML =
                        "";

                    document.body.appendChild(
                        contenitore
                    );


                    /*
                     * ==========================================
                     * BODY
                     * ==========================================
                     */

                    document.body.style.margin =
                        "0";

                    document.body.style.padding =
                        "0";

                    document.body.style.width =
                        "100%";

                    document.body.style.minWidth =
                        "0";

                    document.body.style.background =
                        "#070707";


                    /*
                     * ==========================================
                     * BLOG VISIBILE
                     * ==========================================
                     */

                    copiaBlog.style.display =
                        "block";

                    copiaBlog.style.visibility =
                        "visible";

                    copiaBlog.style.opacity =
                        "1";

                    copiaBlog.style.width =
                        "100%";

                    copiaBlog.style.maxWidth =
                        "100%";

                    copiaBlog.style.margin =
                        "0";

                    copiaBlog.style.boxSizing =
                        "border-box";


                    /*
                     * ==========================================
                     * SCRIPT
                     * ==========================================
                     */

                    var script =
                        contenitore.querySelectorAll(
                            "script"
                        );


                    for (
                        var s = 0;
                        s < script.length;
                        s++
                    ) {

                        script[s].remove();
                    }


                    /*
                     * ==========================================
                     * 🔍 RISULTATI RICERCA BLOGGER
                     * ==========================================
                     *
                     * Nella pagina /search?q=... Blogger usa
                     * strutture e stili diversi dalle pagine
                     * categoria. Forziamo quindi la visibilita
                     * dei risultati, dei titoli e dei link.
                     *
                     */

                    var risultati =
                        contenitore.querySelectorAll(
                            ".post-outer, .post, .hentry, .post-title, .entry-title, .post-body, .entry-content"
                        );

                    for (
                        var r = 0;
                        r < risultati.length;
                        r++
                    ) {

                        risultati[r].style.display =
                            "block";

                        risultati[r].style.visibility =
                            "visible";

                        risultati[r].style.opacity =
                            "1";

                        risultati[r].style.maxWidth =
                            "100%";

                        risultati[r].style.boxSizing =
                            "border-box";
                    }


                    var titoliRicerca =
                        contenitore.querySelectorAll(
                            ".post-title, .post-title a, .entry-title, .entry-title a"
                        );

                    for (
                        var t = 0;
                        t < titoliRicerca.length;
                        t++
                    ) {

                        titoliRicerca[t].style.display =
                            "block";

                        titoliRicerca[t].style.visibility =
                            "visible";

                        titoliRicerca[t].style.opacity =
                            "1";

                        titoliRicerca[t].style.color =
                            "#FF9900";

                        titoliRicerca[t].style.fontSize =
                            "18px";

                        titoliRicerca[t].style.lineHeight =
                            "1.4";

                        titoliRicerca[t].style.textDecoration =
                            "none";
                    }


                    var linkRicerca =
                        contenitore.querySelectorAll(
                            ".post-title a, .entry-title a"
                        );

                    for (
                        var l = 0;
                        l < linkRicerca.length;
                        l++
                    ) {

                        linkRicerca[l].style.cursor =
                            "pointer";

                        linkRicerca[l].style.color =
                            "#FF9900";
                    }


                    return true;

                })();
                """.trimIndent()

            ) { result ->

                if (result == "true") {

                    // The list script deep-clones #Blog1, or .blog-posts if that is absent, into a
                    // new container. It empties the body and appends the container, strips script
                    // elements from the copy, and forces posts, titles and title links visible
                    // with fixed colors and sizes. It returns true only after all of that. When
                    // neither widget exists, it returns false before touching the page, and the
                    // WebView stays hidden.
                    view?.visibility = View.VISIBLE

                    view?.alpha = 1f
                }
            }
        }
    }
}
