/* Mobile Web Library 2.0 for Series 40 web apps. */
var mwl = (function () {
    var timers = {};

    function elements(target) {
        if (typeof target !== "string") {
            return target ? [target] : [];
        }
        var list = document.querySelectorAll(target), result = [], i;
        for (i = 0; i < list.length; i++) {
            result.push(list[i]);
        }
        return result;
    }

    function classes(el) {
        return el.className ? el.className.split(/\s+/) : [];
    }

    function hasClass(el, name) {
        return (" " + classes(el).join(" ") + " ").indexOf(" " + name + " ") >= 0;
    }

    function setClass(el, name, on) {
        var list = classes(el), kept = [], i;
        for (i = 0; i < list.length; i++) {
            if (list[i] && list[i] !== name) {
                kept.push(list[i]);
            }
        }
        if (on) {
            kept.push(name);
        }
        el.className = kept.join(" ");
    }

    function each(target, fn) {
        var list = elements(target), i;
        for (i = 0; i < list.length; i++) {
            fn(list[i]);
        }
    }

    function swipe(target, callback, accept) {
        each(target, function (el) {
            var x, y;
            el.addEventListener("touchstart", function (e) {
                x = e.touches[0].clientX;
                y = e.touches[0].clientY;
            }, false);
            el.addEventListener("touchend", function (e) {
                var dx = e.changedTouches[0].clientX - x, dy = e.changedTouches[0].clientY - y;
                if (accept(dx, dy)) {
                    callback(e);
                }
            }, false);
        });
    }

    return {
        addClass: function (target, className) {
            each(target, function (el) { setClass(el, className, true); });
        },
        removeClass: function (target, className) {
            each(target, function (el) { setClass(el, className, false); });
        },
        toggleClass: function (target, className) {
            each(target, function (el) { setClass(el, className, !hasClass(el, className)); });
        },
        replaceClass: function (target, oldClass, newClass) {
            each(target, function (el) {
                if (hasClass(el, oldClass)) {
                    setClass(el, oldClass, false);
                    setClass(el, newClass, true);
                }
            });
        },
        scrollTo: function (target) {
            var el = elements(target)[0];
            if (el) {
                window.scrollTo(0, el.offsetTop);
            }
        },
        timer: function (name, delay, repeat, callback) {
            this.stopTimer(name);
            timers[name] = repeat ? window.setInterval(callback, delay)
                    : window.setTimeout(function () { delete timers[name]; callback(); }, delay);
        },
        stopTimer: function (name) {
            if (timers[name] !== undefined) {
                window.clearInterval(timers[name]);
                window.clearTimeout(timers[name]);
                delete timers[name];
            }
        },
        addSwipeLeftListener: function (target, callback) {
            swipe(target, callback, function (dx, dy) { return dx < -30 && Math.abs(dy) < Math.abs(dx); });
        },
        addSwipeRightListener: function (target, callback) {
            swipe(target, callback, function (dx, dy) { return dx > 30 && Math.abs(dy) < Math.abs(dx); });
        },
        cancelEvent: function (event) {
            event.preventDefault();
            event.stopPropagation();
        },
        loadURL: function (url) {
            window.location.href = url;
        },
        addSwipeUpListener: function (target, callback) {
            swipe(target, callback, function (dx, dy) { return dy < -30 && Math.abs(dx) < Math.abs(dy); });
        },
        addSwipeDownListener: function (target, callback) {
            swipe(target, callback, function (dx, dy) { return dy > 30 && Math.abs(dx) < Math.abs(dy); });
        },
        iterateClass: function (targets, className) {
            var list = elements(targets), i;
            for (i = 0; i < list.length; i++) {
                if (hasClass(list[i], className)) {
                    setClass(list[i], className, false);
                    setClass(list[(i + 1) % list.length], className, true);
                    return;
                }
            }
            if (list.length > 0) {
                setClass(list[0], className, true);
            }
        }
    };
}());
