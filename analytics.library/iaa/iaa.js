/*
 * In-App Analytics for Series 40 web apps. iaa.init(config) starts a session; iaa.logEvent(name,
 * value) records an event; both are kept in the web app's storage with the user id (preference
 * userId) until iaa.flush(done) posts them as JSON to config.url. Nothing is sent without a url.
 */
var iaa = (function () {
    var config = {};
    var store = (typeof widget !== "undefined" && widget.preferences) ? widget.preferences : window.localStorage;

    function read(key) {
        var value = store.getItem(key);
        return value === null || value === undefined ? "" : String(value);
    }

    function userId() {
        var id = read("userId");
        if (!id) {
            id = new Date().getTime().toString(36) + Math.floor(Math.random() * 1e9).toString(36);
            store.setItem("userId", id);
        }
        return id;
    }

    function events() {
        var text = read("iaaEvents");
        return text ? JSON.parse(text) : [];
    }

    function record(name, value) {
        var list = events();
        list.push({ name: name, value: value === undefined ? null : value, time: new Date().getTime() });
        store.setItem("iaaEvents", JSON.stringify(list));
    }

    return {
        init: function (settings) {
            config = settings || {};
            userId();
            record("session");
        },
        logEvent: function (name, value) {
            record(name, value);
        },
        flush: function (done) {
            var sent = events();
            if (!config.url || sent.length === 0) {
                if (done) { done(false); }
                return;
            }
            var request = new XMLHttpRequest();
            request.open("POST", config.url, true);
            request.setRequestHeader("Content-Type", "application/json");
            request.onreadystatechange = function () {
                if (request.readyState === 4) {
                    var ok = request.status >= 200 && request.status < 300;
                    if (ok) {
                        // events recorded while the request ran stay for the next flush
                        store.setItem("iaaEvents", JSON.stringify(events().slice(sent.length)));
                    }
                    if (done) { done(ok); }
                }
            };
            request.send(JSON.stringify({ appKey: config.appKey, userId: userId(), events: sent }));
        }
    };
}());
