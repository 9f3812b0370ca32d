"""Stand-in for the portal server (http://portal.example/): the add-on catalogue, the files it
names (icons, the add-ons' p2 update site) and the blog.

GET /portal/addons/addons.xml   the add-on catalogue ROOT/portal/addons/addons.xml
GET /portal/addons/<path>       the files beside it (icons); the update site site/ is
                                ROOT/portal/addons/site/ when that folder exists, else the p2
                                repository the build makes (stubs/addonsite/site/target/repository)
GET /portal/blog/<key>.xml      the blog feed ROOT/portal/blog/<key>.xml (RSS 2.0)
HEAD answers as GET without the body (p2 asks for an update site's file dates so).
Files are read on every request; every answer has Last-Modified (the file's time).
"""
import email.utils
import mimetypes
import os
import posixpath

PREFIX = '/portal/'
BUILT_SITE = os.path.join(os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__)))),
                          'addonsite', 'site', 'target', 'repository')


def local_file(req, rest):
    """The file for a path below PREFIX, or None when the path leaves the area."""
    path = posixpath.normpath(rest).lstrip('/')
    if path in ('', '.') or path == '..' or path.startswith('../'):
        return None
    parts = path.split('/')
    folder = os.path.join(req.root, 'portal')
    if parts[:2] == ['addons', 'site'] and not os.path.isdir(os.path.join(folder, 'addons', 'site')):
        return os.path.join(BUILT_SITE, *parts[2:])
    return os.path.join(folder, *parts)


def handle(req, method, rest):
    if method not in ('GET', 'HEAD'):
        return req.reply(405, 'method not allowed\n')
    file = local_file(req, rest)
    if not file or not os.path.isfile(file):
        return req.reply(404, 'not found\n')
    ctype = mimetypes.guess_type(file)[0] or 'application/octet-stream'
    headers = [('Last-Modified', email.utils.formatdate(os.path.getmtime(file), usegmt=True))]
    if method == 'HEAD':
        req.send_response(200)
        req.send_header('Content-Type', ctype)
        req.send_header('Content-Length', str(os.path.getsize(file)))
        for name, value in headers:
            req.send_header(name, value)
        return req.end_headers()
    with open(file, 'rb') as f:
        return req.reply(200, f.read(), ctype, headers)
