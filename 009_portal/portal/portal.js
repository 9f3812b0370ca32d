/* The portal page: asks the IDE's portal server ("action?<keyword>=<value>") and shows the answers. */
var portal = (function () {

    function request(keyword, value, done, fail) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', 'action?' + keyword + '=' + encodeURIComponent(value || ''), true);
        xhr.onreadystatechange = function () {
            if (xhr.readyState !== 4) {
                return;
            }
            if (xhr.status === 200) {
                done(xhr.responseText);
            } else if (fail) {
                fail(xhr.status);
            }
        };
        xhr.send(null);
    }

    function json(keyword, value, done, fail) {
        request(keyword, value, function (text) { done(JSON.parse(text)); }, fail);
    }

    function el(tag, text, attrs) {
        var e = document.createElement(tag);
        if (text) {
            e.appendChild(document.createTextNode(text));
        }
        for (var name in attrs || {}) {
            e.setAttribute(name, attrs[name]);
        }
        return e;
    }

    /* a link that the IDE opens in an external browser */
    function link(text, url) {
        var a = el('a', text, { href: '#' });
        a.onclick = function () {
            request('openbrowser', url, function () {});
            return false;
        };
        return a;
    }

    function button(text, keyword, id) {
        var b = el('button', text);
        b.onclick = function () {
            request(keyword, id, function () {
                document.getElementById('addons-note').textContent =
                    'The installation wizard opens in the IDE. Press Refresh when it has finished.';
            });
        };
        return b;
    }

    function showAddons(addons) {
        var body = document.getElementById('addons');
        body.innerHTML = '';
        addons.sort(function (a, b) {
            return (a.sortweight - b.sortweight) || String(a.name).localeCompare(String(b.name));
        });
        for (var i = 0; i < addons.length; i++) {
            var a = addons[i];
            var row = el('tr');
            var icon = el('td', null, { 'class': 'icon' });
            icon.appendChild(el('img', null, { src: a.icon, alt: '' }));
            row.appendChild(icon);
            var name = el('td');
            name.appendChild(el('b', a.name));
            name.appendChild(el('div', 'Version ' + (a.version_short || a.version) + ', ' + a.category, { 'class': 'note' }));
            row.appendChild(name);
            var publisher = el('td');
            publisher.appendChild(a.publisher_url ? link(a.publisher_name, a.publisher_url) : el('span', a.publisher_name));
            row.appendChild(publisher);
            var description = el('td', a.description);
            if (a.documentation) {
                description.appendChild(el('br'));
                description.appendChild(link('Documentation', a.documentation));
            }
            if (a.discussion) {
                description.appendChild(el('br'));
                description.appendChild(link('Forum', a.discussion));
            }
            row.appendChild(description);
            var actions = el('td');
            if (a.installed) {
                if (a.update) {
                    actions.appendChild(el('div', 'Update available', { 'class': 'update' }));
                    actions.appendChild(button('Update', 'install', a.id));
                }
                actions.appendChild(button('Uninstall', 'uninstall', a.id));
            } else {
                actions.appendChild(button('Install', 'install', a.id));
            }
            row.appendChild(actions);
            body.appendChild(row);
        }
        document.getElementById('addons-note').textContent = addons.length ? '' : 'No add-ons to show.';
    }

    function listAddons() {
        document.getElementById('addons-note').textContent = 'Loading...';
        json(document.getElementById('filter').value, '', showAddons, function () {
            document.getElementById('addons-note').textContent = 'The add-ons could not be listed.';
        });
    }

    function showProduct(info) {
        document.getElementById('product').textContent =
            'Product: ' + info.Product + ', version ' + (info.Version || 'unknown') + ', on ' + info.Platform;
    }

    /* the blog is an RSS feed: the items' titles as links, with their text */
    function showBlog(text) {
        var blog = document.getElementById('blog');
        var items = new DOMParser().parseFromString(text, 'application/xml').getElementsByTagName('item');
        blog.innerHTML = '';
        blog.className = '';
        for (var i = 0; i < items.length; i++) {
            var field = function (name) {
                var e = items[i].getElementsByTagName(name)[0];
                return e ? e.textContent : '';
            };
            var p = el('p');
            p.appendChild(link(field('title'), field('link')));
            p.appendChild(el('div', field('description'), { 'class': 'note' }));
            blog.appendChild(p);
        }
        if (!items.length) {
            blog.textContent = 'No blog posts.';
        }
    }

    function queryByEmail() {
        var result = document.getElementById('email-result');
        result.textContent = 'Searching...';
        json('queryWebAppByEmail', document.getElementById('email').value, function (answer) {
            result.textContent = answer.response_code === '0'
                ? 'Web apps were found for this address.' : 'No web apps were found for this address.';
        });
    }

    function start() {
        json('productinfo', '', showProduct);
        listAddons();
        request('blogcontent', 'news', showBlog, function () {
            document.getElementById('blog').textContent = 'The blog could not be loaded.';
        });
    }

    return { start: start, listAddons: listAddons, queryByEmail: queryByEmail };
})();
