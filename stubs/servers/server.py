#!/usr/bin/env python3
"""Stand-in for the product's web servers that cannot be had (EULA server; more areas are added
as modules of areas/): one local HTTP server on 127.0.0.1.

    python3 stubs/servers/server.py [--port N] [--root DIR] [--port-file FILE]

--port 0 (default) takes a free port; the port is printed and written to --port-file.
--root is the data folder (default: data/ beside this file); area X keeps its data in ROOT/X/.

An area is a module areas/<name>.py with PREFIX (a path such as "/eula/") and
handle(req, method, rest): req is the request handler below (req.root, req.base_url, req.body(),
req.reply(...)), method the HTTP method, rest the path after PREFIX. Every module of areas/ is
loaded at start.
"""
import argparse
import importlib
import os
import pkgutil
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
sys.dont_write_bytecode = True
import areas  # noqa: E402


class Handler(BaseHTTPRequestHandler):

    def _dispatch(self, method):
        path = urlsplit(self.path).path
        for area in self.server.areas:
            if path.startswith(area.PREFIX):
                return area.handle(self, method, path[len(area.PREFIX):])
        self.reply(404, 'not found\n')

    def do_GET(self):
        self._dispatch('GET')

    def do_HEAD(self):
        self._dispatch('HEAD')

    def do_POST(self):
        self._dispatch('POST')

    def do_PUT(self):
        self._dispatch('PUT')

    def do_DELETE(self):
        self._dispatch('DELETE')

    @property
    def root(self):
        return self.server.root

    @property
    def base_url(self):
        return 'http://%s:%d' % self.server.server_address[:2]

    def body(self):
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def reply(self, code, body=b'', ctype='text/plain; charset=utf-8', headers=()):
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument('--port', type=int, default=0)
    ap.add_argument('--root', default=os.path.join(HERE, 'data'))
    ap.add_argument('--port-file')
    args = ap.parse_args()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.daemon_threads = True
    server.root = os.path.abspath(args.root)
    server.areas = [importlib.import_module('areas.' + m.name)
                    for m in sorted(pkgutil.iter_modules(areas.__path__), key=lambda m: m.name)]
    port = server.server_address[1]
    if args.port_file:
        with open(args.port_file + '.tmp', 'w') as f:
            f.write('%d\n' % port)
        os.replace(args.port_file + '.tmp', args.port_file)
    print('stand-in server on http://127.0.0.1:%d/ areas: %s root: %s'
          % (port, ' '.join(a.PREFIX for a in server.areas), server.root), flush=True)
    parent = os.getppid()

    def watch_parent():
        # ends with the IDE or test that started it, so no orphan keeps its output pipe open
        while os.getppid() == parent:
            time.sleep(1)
        os._exit(0)
    threading.Thread(target=watch_parent, daemon=True).start()
    server.serve_forever()


if __name__ == '__main__':
    main()
