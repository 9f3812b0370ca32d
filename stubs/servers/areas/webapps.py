"""Stand-in for the web app manager (WAM) upload server and the production host (query by e-mail).

POST /webapps                     full upload: body = the .wgt; stores it as a new web app
POST /webapps/update?baseUrl=B&delete=P...
                                  partial update of the web app at baseUrl B: the paths P are
                                  deleted, then the body's files (a partial .wgt) are written
GET  /webapps?email=E             code=0 when a stored config.xml has author e-mail E, else code=1;
                                  count=N
GET  /webapps/apps/<id>/<path>    the stored files (an app's baseUrl is /webapps/apps/<id>/)

Upload/update answers (text/plain, key=value): baseUrl, startUrl (baseUrl + the content src of
config.xml), simulatorUrl (this server's /vision/preview?app=<id>), proxyHost, parameterizedBaseUrl.
Errors: HTTP 4xx/5xx with errorCode and message: 10 no package, 11 not a zip, 12 no config.xml,
13 config.xml not well-formed, 14 package larger than MAX_SIZE, 15 no Series 40 runtime feature,
16 unknown baseUrl, 17 a deleted path is not in the web app, 21 internal error, 22 maintenance
(while the file ROOT/webapps/maintenance exists).
Apps are kept in ROOT/webapps/apps/<id>/; each upload and update appends a line to
ROOT/webapps/requests.log: "upload <id> files=a,b" / "update <id> files=a,b deleted=c".
"""
import io
import mimetypes
import os
import posixpath
import shutil
import uuid
import xml.etree.ElementTree as ET
import zipfile
from urllib.parse import parse_qs, quote, urlsplit

PREFIX = '/webapps'
APPS = '/apps/'
MAX_SIZE = 10 * 1024 * 1024
FEATURE = 'nokia://s40.nokia.com/SAWRT/'


class WamError(Exception):
    def __init__(self, code, message, status=400):
        Exception.__init__(self, message)
        self.code, self.status = code, status


def folder(req):
    return os.path.join(req.root, 'webapps')


def apps_folder(req):
    return os.path.join(folder(req), 'apps')


def local(name):
    return name.split('}')[-1]


def read_config(data):
    """The parsed config.xml (bytes); WamError 13 when it is not well-formed."""
    try:
        return ET.fromstring(data)
    except ET.ParseError as e:
        raise WamError(13, 'config.xml is not well-formed: %s' % e)


def start_page(root):
    for el in root.iter():
        if local(el.tag) == 'content' and el.get('src'):
            return el.get('src')
    return 'index.html'


def author_email(root):
    for el in root.iter():
        if local(el.tag) == 'author':
            return (el.get('email') or '').strip()
    return ''


def safe_path(name):
    """A package-relative path, or None when it leaves the package."""
    path = posixpath.normpath(name.replace('\\', '/')).lstrip('/')
    if path in ('', '.') or path == '..' or path.startswith('../'):
        return None
    return path


def open_package(body):
    """The package's zip and its config.xml root, checked as the server checks uploads."""
    if not body:
        raise WamError(10, 'no package in the request')
    if len(body) > MAX_SIZE:
        raise WamError(14, 'package larger than %d bytes' % MAX_SIZE, 413)
    try:
        z = zipfile.ZipFile(io.BytesIO(body))
        names = z.namelist()
    except zipfile.BadZipFile:
        raise WamError(11, 'the package is not a zip file')
    if any(safe_path(n) is None for n in names):
        raise WamError(11, 'the package holds paths outside it')
    if 'config.xml' not in names:
        raise WamError(12, 'no config.xml in the package')
    root = read_config(z.read('config.xml'))
    if not any(local(el.tag) == 'feature' and (el.get('name') or '').strip().startswith(FEATURE)
               for el in root.iter()):
        raise WamError(15, 'config.xml lacks a Series 40 runtime feature (%s<version>)' % FEATURE)
    return z, root


def extract(z, target):
    files = []
    for info in z.infolist():
        path = safe_path(info.filename)
        dest = os.path.join(target, *path.split('/'))
        if info.is_dir():
            os.makedirs(dest, exist_ok=True)
            continue
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        with open(dest, 'wb') as f:
            f.write(z.read(info))
        files.append(path)
    return files


def answer(req, app_id, root):
    host = req.base_url.split('://', 1)[1]
    base = '%s%s%s%s/' % (req.base_url, PREFIX, APPS, app_id)
    params = '/vision/preview?app=%s' % quote(app_id)
    lines = ['baseUrl=' + base, 'startUrl=' + base + start_page(root),
             'simulatorUrl=http://%s%s' % (host, params), 'proxyHost=' + host,
             'parameterizedBaseUrl=' + params]
    # java.util.Properties form: ':' and '=' in values need no escape after the first '='
    return req.reply(200, '\n'.join(lines) + '\n')


def log(req, line):
    with open(os.path.join(folder(req), 'requests.log'), 'a', encoding='utf-8') as f:
        f.write(line + '\n')


def upload(req, body):
    z, root = open_package(body)
    app_id = uuid.uuid4().hex[:12]
    files = extract(z, os.path.join(apps_folder(req), app_id))
    log(req, 'upload %s files=%s' % (app_id, ','.join(sorted(files))))
    return answer(req, app_id, root)


def app_of(req, base_url):
    """The id of the stored app at base_url; WamError 16 for any other URL."""
    path = urlsplit(base_url or '').path
    start = PREFIX + APPS
    app_id = path[len(start):].strip('/') if path.startswith(start) else ''
    if not app_id or '/' in app_id or not os.path.isdir(os.path.join(apps_folder(req), app_id)):
        raise WamError(16, 'unknown baseUrl: %s' % base_url, 404)
    return app_id


def update(req, query, body):
    app_id = app_of(req, (query.get('baseUrl') or [''])[0])
    target = os.path.join(apps_folder(req), app_id)
    deleted = []
    for name in query.get('delete', []):
        path = safe_path(name)
        if path is None or not os.path.exists(os.path.join(target, *path.split('/'))):
            raise WamError(17, 'not in the web app: %s' % name)
        deleted.append(path)
    z, root = open_package(body)
    for path in deleted:
        dest = os.path.join(target, *path.split('/'))
        if os.path.isdir(dest):
            shutil.rmtree(dest)
        else:
            os.remove(dest)
    files = extract(z, target)
    log(req, 'update %s files=%s deleted=%s' % (app_id, ','.join(sorted(files)), ','.join(sorted(deleted))))
    return answer(req, app_id, root)


def query_email(req, email):
    email = email.strip().lower()
    count = 0
    apps = apps_folder(req)
    for app_id in (sorted(os.listdir(apps)) if os.path.isdir(apps) else []):
        config = os.path.join(apps, app_id, 'config.xml')
        try:
            with open(config, 'rb') as f:
                root = ET.fromstring(f.read())
        except (OSError, ET.ParseError):
            continue
        if email and author_email(root).lower() == email:
            count += 1
    return req.reply(200, 'code=%d\ncount=%d\n' % (0 if count else 1, count))


def serve(req, rest):
    path = safe_path(rest)
    file = os.path.join(apps_folder(req), *path.split('/')) if path else None
    if not file or not os.path.isfile(file):
        return req.reply(404, 'not found\n')
    with open(file, 'rb') as f:
        data = f.read()
    return req.reply(200, data, mimetypes.guess_type(file)[0] or 'application/octet-stream')


def handle(req, method, rest):
    parts = urlsplit(req.path)
    query = parse_qs(parts.query)
    if method == 'GET' and rest.startswith(APPS):
        return serve(req, rest[len(APPS):])
    # read first, so an early error does not leave the client writing into a closed connection
    body = req.body() if method == 'POST' else b''
    try:
        os.makedirs(folder(req), exist_ok=True)
        if os.path.exists(os.path.join(folder(req), 'maintenance')):
            raise WamError(22, 'the service is down for maintenance', 503)
        if method == 'POST' and rest in ('', '/'):
            return upload(req, body)
        if method == 'POST' and rest == '/update':
            return update(req, query, body)
        if method == 'GET' and rest in ('', '/') and 'email' in query:
            return query_email(req, query['email'][0])
        return req.reply(404, 'not found\n')
    except WamError as e:
        return req.reply(e.status, 'errorCode=%d\nmessage=%s\n' % (e.code, e))
    except Exception as e:  # noqa: BLE001 - any other failure is the server's own
        return req.reply(500, 'errorCode=21\nmessage=internal server error: %s\n' % e)
