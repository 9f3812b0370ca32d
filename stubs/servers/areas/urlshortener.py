"""Stand-in for the URL shortener (Google's URL shortener API, WRTDeployerConstants.GoogleAPIPath).

POST /urlshortener/v1/url   body {'longUrl' : 'URL'} (JSON, or with single quotes as the IDE
                            writes it); answers application/json, one key per line:
                            "kind", "id" (the short URL: this server's /urlshortener/<code>),
                            "longUrl"; the same URL keeps its code
GET  /urlshortener/<code>   301 to the long URL (a query string on the short URL is ignored)
The links are kept in ROOT/urlshortener/links.txt, one "code URL" line each.
"""
import json
import os
import re
import threading

PREFIX = '/urlshortener/'
LONG_URL = re.compile(r'''["']longUrl["']\s*:\s*["']([^"']+)["']''')
LOCK = threading.Lock()


def links_file(req):
    folder = os.path.join(req.root, 'urlshortener')
    os.makedirs(folder, exist_ok=True)
    return os.path.join(folder, 'links.txt')


def read_links(req):
    links = {}
    if os.path.exists(links_file(req)):
        with open(links_file(req), encoding='utf-8') as f:
            for line in f:
                code, _, url = line.rstrip('\n').partition(' ')
                if url:
                    links[code] = url
    return links


def code_for(number):
    digits = '0123456789abcdefghijklmnopqrstuvwxyz'
    code = ''
    while True:
        number, rest = divmod(number, len(digits))
        code = digits[rest] + code
        if not number:
            return code


def handle(req, method, rest):
    if method == 'POST' and rest == 'v1/url':
        match = LONG_URL.search(req.body().decode('utf-8', 'replace'))
        if not match:
            return req.reply(400, json.dumps({'error': {'code': 400, 'message': 'Required: longUrl'}},
                                             indent=1) + '\n', 'application/json')
        long_url = match.group(1)
        with LOCK:
            links = read_links(req)
            code = next((c for c, u in links.items() if u == long_url), None)
            if code is None:
                code = code_for(len(links) + 1000)
                with open(links_file(req), 'a', encoding='utf-8') as f:
                    f.write('%s %s\n' % (code, long_url))
        # "id" is not the last key: the IDE takes the text between the quotes of the line '"id": "...",'
        body = '{\n "kind": "urlshortener#url",\n "id": %s,\n "longUrl": %s\n}\n' % (
            json.dumps(req.base_url + PREFIX + code), json.dumps(long_url))
        return req.reply(200, body, 'application/json; charset=UTF-8')
    if method == 'GET':
        long_url = read_links(req).get(rest)
        if long_url is None:
            return req.reply(404, 'not found\n')
        return req.reply(301, 'moved\n', headers=[('Location', long_url)])
    return req.reply(405, 'method not allowed\n')
