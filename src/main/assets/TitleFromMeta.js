/* Reports the page's title to the app: the og:title meta tag when the page has one, else
   document.title. The fragment registers the receiver as window.JsBridge (setTitleByJs).
   Block comments and semicolons only, so the script also runs when joined into one line. */
(function () {
    var meta = document.querySelector('meta[property="og:title"]') ||
        document.querySelector('meta[name="og:title"]');
    var title = meta ? (meta.getAttribute('content') || '').trim() : '';
    if (!title) {
        title = (document.title || '').trim();
    }
    if (title && window.JsBridge) {
        window.JsBridge.setTitleByJs(title);
    }
})();
