"""Stand-in for the preview ("vision") host of the web app manager.

GET /vision/preview?app=<id>   the page the simulator opens to preview an uploaded web app: its
                               start page (from the WAM area's storage, ROOT/webapps/apps/<id>/)
                               in a frame; 404 for an unknown app
"""
import os
from html import escape
from urllib.parse import parse_qs, quote, urlsplit

import areas.webapps as webapps

PREFIX = '/vision/'


def handle(req, method, rest):
    if method != 'GET' or rest != 'preview':
        return req.reply(404, 'not found\n')
    app_id = (parse_qs(urlsplit(req.path).query).get('app') or [''])[0]
    app = os.path.join(webapps.apps_folder(req), app_id)
    config = os.path.join(app, 'config.xml')
    if not app_id or '/' in app_id or not os.path.isfile(config):
        return req.reply(404, 'no such web app\n')
    with open(config, 'rb') as f:
        start = webapps.start_page(webapps.read_config(f.read()))
    src = '%s/webapps/apps/%s/%s' % (req.base_url, quote(app_id), start)
    page = ('<!DOCTYPE html>\n<html><head><title>Preview %s</title></head>\n'
            '<body style="margin:0"><iframe src="%s" style="border:0;width:100%%;height:100%%"></iframe>'
            '</body></html>\n' % (escape(app_id), escape(src)))
    return req.reply(200, page, 'text/html; charset=utf-8')
